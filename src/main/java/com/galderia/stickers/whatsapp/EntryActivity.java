/*
 * Sends WhatsApp's enable-sticker-pack intent carrying the pack id, the provider authority and the
 * pack name, or shows a toast when no installed activity handles that action, and finishes either
 * way.
 */
package com.galderia.stickers.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galderia.stickers.spirit.R;

/**
 * Hands the sticker pack to WhatsApp, which reads it through the content provider, and finishes.
 */
public class EntryActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", "spirit");
        intent.putExtra("sticker_pack_authority", getString(R.string.content_provider_authority));
        intent.putExtra("sticker_pack_name", getString(R.string.sticker_pack_name));
        // resolveActivity returns null when nothing handles the action; without this check,
        // startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
