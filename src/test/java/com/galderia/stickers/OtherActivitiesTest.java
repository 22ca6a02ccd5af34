/*
 * Robolectric tests for the two smaller activities. The WhatsApp entry is built twice: first with
 * nothing handling the enable-pack action, expecting a toast, no started activity and a finishing
 * activity; then, after a fake WhatsApp activity with a matching filter is registered, expecting
 * the action and its three extras. The WebView test checks only that the first child of the
 * content view is a WebView.
 */
package com.galderia.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galderia.stickers.spirit.R;
import com.galderia.stickers.whatsapp.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherActivitiesTest {
    private static final String ADD_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    @Test
    public void whatsAppEntryHandsThePackOverAndFinishes() {
        // setup runs onCreate and the later lifecycle steps; the decision and finish already
        // happen in onCreate, so isFinishing is true right away.
        final Activity missing = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        final ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.AddPack");
        final IntentFilter filter = new IntentFilter(ADD_PACK);
        // Intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it would not
        // match and EntryActivity would again report WhatsApp missing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(whatsApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(whatsApp, filter);
        // A fresh activity is needed because the first one decided once in onCreate, before the
        // fake app was registered.
        final Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(ADD_PACK, intent.getAction());
        assertEquals("spirit", intent.getStringExtra("sticker_pack_id"));
        assertEquals(entry.getString(R.string.content_provider_authority),
                intent.getStringExtra("sticker_pack_authority"));
        assertEquals(entry.getString(R.string.sticker_pack_name),
                intent.getStringExtra("sticker_pack_name"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void webViewActivityShowsItsWebView() {
        final Activity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof WebView);
    }
}
