package com.galderia.stickers;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

/**
 * Serves the copied sticker files. The manifest exports it so that the keyboard can read the
 * indexed Uris; FileProvider refuses an exported provider, so it is handed a copy of the info
 * that is not.
 */
public class ExportableFileProvider extends FileProvider {
    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        final ProviderInfo unexported = new ProviderInfo(info);
        unexported.exported = false;
        super.attachInfo(context, unexported);
    }
}
