/*
 * Displays the bundled stickers in a grid, copies each raw resource into a private directory keyed
 * by the required sticker version so it can be shared as a content URI, and publishes the pack to
 * Firebase App Indexing. Control passes between the steps as EventBus events. onResume posts
 * either a refresh or a copy request. The background copy handler then posts a copied, failed or
 * refresh event. The main-thread refresh rebuilds the views, stores the version and posts a
 * GBoardUpdate for the background indexer. The activity receives these events only between onStart
 * and onStop. onResume fills the id and path arrays that the handlers and click listeners read by
 * index.
 */
package com.galderia.stickers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.galderia.stickers.spirit.R;
import com.galderia.stickers.whatsapp.EntryActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.IndexableBuilder;

import common.AboutDialog;
import common.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This activity displays stickers from the application bundle's raw resource directory
 * by converting them into Uri's using a ContentProvider.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The authority of the FileProvider through which the sticker files are exported.
     */
    private static String contentProviderAuthority;
    /**
     * The directory into which raw resources are copied before they are exported.
     */
    private String imageFileDirPath;
    /**
     * Raw resource id for sticker i, looked up by the name sticker_name_base plus i; the lookup
     * gives 0 when no raw resource has that name.
     */
    private int[] stickerResourceIds;
    /**
     * Parallel to stickerResourceIds: entry i is the .gif path that sticker i is copied to and
     * shared from.
     */
    private String[] stickerFilePaths;
    private FlexboxLayout stickerContainer;
    /**
     * Static like contentProviderAuthority and set in onCreate; each sticker's indexing URL is
     * this base plus "/" plus its index name, and the pack URL is this base plus "/pack".
     */
    private static String appIndexingBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentProviderAuthority = getString(R.string.content_provider_authority);
        // Yields "<scheme>://<host>/stickers/spirit", with scheme and host taken from string
        // resources.
        appIndexingBaseUrl = String.format(
                Locale.US,
                "%s://%s/%s/%s",
                getString(R.string.app_indexing_url_scheme),
                getString(R.string.app_indexing_url_host),
                "stickers",
                "spirit"
        );
        setContentView(R.layout.activity_main);

        // The directory is filesDir/stickers/<required_sticker_version>, so with version 3 it is
        // filesDir/stickers/3; raising the version integer points all copies and shares at a new,
        // empty directory.
        File imageFileDir =  new File(
                this.getFilesDir(), String.format(Locale.US, "%s/%d", "stickers",
                getResources().getInteger(R.integer.required_sticker_version)));
        imageFileDirPath = imageFileDir.getPath();
        // Only a SecurityException is caught here; mkdirs reports other failures through its
        // boolean result, which is not checked.
        if (!imageFileDir.exists()) {
            try {
                imageFileDir.mkdirs();
                Log.v(TAG, "image file dir exists:" + imageFileDirPath);
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to create imageFileDir:" +
                        imageFileDirPath, e);
            }
        }
        // Logs the state after the attempt, so a directory that could not be created shows up here
        // as exists:false.
        Log.v(TAG, "imageFileDirPath:" + imageFileDir.getPath() +
                " is directory:" + imageFileDir.isDirectory() +
                " and exists:" + imageFileDir.exists());

        stickerContainer = findViewById(R.id.flexboxLayout);
        // When WhatsApp is disabled no listener is attached, and the frame with the separate id
        // showWhatsAppStickerButtonFrame is hidden instead.
        if (AppUtils.isWhatsAppEnabled(getResources())) {
            final FrameLayout showWhatsAppStickersButton =
                    findViewById(R.id.showWhatsAppStickersButton);
            showWhatsAppStickersButton.setOnClickListener(this::openWhatsAppStickers);
        }
        else {
            final FrameLayout showWhatsAppStickersButtonFrame =
                    findViewById(R.id.showWhatsAppStickerButtonFrame);
            showWhatsAppStickersButtonFrame.setVisibility(View.GONE);
        }

        AppUtils.applyAppName(this, R.string.app_name);
        // Runs in onCreate, before onResume can start the chain of events that ends in the
        // FirebaseAppIndex call in the GBoardUpdate handler.
        FirebaseApp.initializeApp(getApplicationContext());
    }

    /**
     * Runs on a background thread because Glide's clearDiskCache must not run on the main thread.
     * The refresh is posted only after the cache is cleared, so the views rebuilt from the new
     * copies don't use stale cache entries.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @SuppressWarnings("unused")
    public void onMessageEvent(StickersCopiedEvent stickersCopiedEvent) {
        Glide.get(this).clearDiskCache();
        EventBus.getDefault().post(new StickerListRefreshEvent());
    }

    /**
     * The View parameter is unused; it is there so this method matches View.OnClickListener as a
     * method reference.
     */
    private void openWhatsAppStickers(View view) {
        startActivity(new Intent(this, EntryActivity.class));
    }

    /**
     * Posted by the copy handler only when at least one file was written during that run.
     */
    private static final class StickersCopiedEvent {
    }

    /**
     * Turns a path inside imageFileDirPath into a content URI under contentProviderAuthority; it
     * is used for both sharing and indexing.
     */
    private Uri getStickerUri(final String stickerFilePath) {
        final File stickerFile = new File(stickerFilePath);
        return ExportableFileProvider.getUriForFile(this,
                contentProviderAuthority, stickerFile);
    }

    private String getStickerUriString(final String stickerFilePath) {
        return getStickerUri(stickerFilePath).toString();
    }

    /**
     * The extension must include its dot, because the format adds none. For example,
     * ("gboard_sticker_pack_icon", ".png") gives imageFileDirPath +
     * "/gboard_sticker_pack_icon.png", the same name the copy handler writes for that resource.
     */
    private String buildStickerFilePath(String stickerName, String extension) {
        return String.format(
                "%s/%s%s",
                imageFileDirPath,
                stickerName,
                extension
        );
    }

    /**
     * Captures the path when the listener is constructed, so a view keeps the path from the
     * stickerFilePaths array that existed when the list was built, even after a later onResume
     * replaces that array.
     */
    private class StickerShareClickListener implements View.OnClickListener {
        private final String stickerFilePath;

        StickerShareClickListener(int position) {
            stickerFilePath = stickerFilePaths[position];
        }

        /**
         * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
         * startActivity requires for implicit intents; a non-empty result means the later
         * startActivity has a target.
         */
        private boolean canHandleIntent(Intent shareActionIntent) {
            return !getPackageManager()
                    .queryIntentActivities(shareActionIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    .isEmpty();
        }

        @Override
        public void onClick(View v) {
            final Intent shareActionIntent = new Intent(Intent.ACTION_SEND);
            // Every sticker is shared as image/gif; this matches the ".gif" paths that onResume
            // builds.
            shareActionIntent.setType("image/gif");
            shareActionIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
            // Lets the receiving app read the content URI without holding any permission of its
            // own.
            shareActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (canHandleIntent(shareActionIntent)) {
                startActivity(shareActionIntent);
            }
            else {
                Toast.makeText(
                        MainActivity.this,
                        "Could not find suitable app",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        private Uri getShareUri() {
            return getStickerUri(this.stickerFilePath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_license is handled here; every item, including this one, still goes on to
        // super, and super's result is returned.
        if (item.getItemId() == R.id.menu_license) {
            final AboutDialog aboutDialog = new AboutDialog();
            aboutDialog.show(this.getFragmentManager(), getString(R.string.about_dialog_text));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the arrays on every resume. onStart has already registered this activity, so the
     * event posted below reaches its handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final Resources resources = getResources();

        final String stickerNameBase = resources.getString(R.string.sticker_name_base);
        final int stickerCount = resources.getInteger(R.integer.sticker_count);

        stickerResourceIds = new int[stickerCount];
        stickerFilePaths = new String[stickerCount];
        for (int i = 0; i < stickerCount; i++) {
            // For example, with i = 12 the name is sticker_name_base followed by "12".
            final String stickerName = stickerNameBase.concat(String.valueOf(i));
            stickerResourceIds[i] = getResources().getIdentifier(
                    stickerName,
                    "raw",
                    getPackageName()
            );
            // Uses the same name as the raw resource, so the path matches the file the copy
            // handler writes for that resource with a ".gif" extension.
            stickerFilePaths[i] = buildStickerFilePath(stickerName, ".gif");
        }

        final SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // Defaults to 0 on first run, so any positive required version starts a copy.
        final int existingStickerVersion = sharedPreferences.getInt("sticker.version", 0);
        final int requiredStickerVersion = resources.getInteger(R.integer.required_sticker_version);
        // For example, stored 2 and required 3 leads to a copy; stored 3 or higher skips the copy
        // and goes straight to the refresh.
        if (requiredStickerVersion <= existingStickerVersion) {
            EventBus.getDefault().post(new StickerListRefreshEvent());
        }
        else {
            // The Resources are carried in the event, and the background handler opens the raw
            // streams through them.
            EventBus.getDefault().post(new CopyRawResourcesRequest(getResources()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; while stopped, this activity receives none of the
        // events, and the next onResume posts the flow again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it replaces views; it is reached directly from onResume,
     * after a copy, or after a copy that wrote nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(StickerListRefreshEvent stickerListRefreshEvent) {
        // Clearing first keeps repeated refreshes, one per resume, from adding the stickers twice.
        stickerContainer.removeAllViews();

        final Resources resources = getResources();
        // getDimension returns pixels as a float; rounding turns, for example, 7.5 into 8.
        final int margin =
                Math.round(resources.getDimension(R.dimen.sticker_bottom_margin));
        final int stickerSize =
                Math.round(resources.getDimension(R.dimen.sticker_size));

        for (int i = 0, length = stickerResourceIds.length; i < length; i++) {
            final ImageView stickerDrawable = new ImageView(this);
            stickerDrawable.setOnClickListener(new StickerShareClickListener(i));

            final FlexboxLayout.LayoutParams layoutParams =
                    new FlexboxLayout.LayoutParams(stickerSize, stickerSize);
            layoutParams.setMargins(0, 0, 0, margin);
            stickerDrawable.setLayoutParams(layoutParams);

            // The grid loads each image from its raw resource id, not from the copied file; only
            // sharing and indexing use the copies.
            Glide
                    .with(this).load(stickerResourceIds[i])
                    .into(new DrawableImageViewTarget(stickerDrawable));

            stickerContainer.addView(stickerDrawable);
        }

        // The version is saved only here. A failed copy posts CopyFailedEvent and never reaches
        // this point, so the next onResume tries the copy again.
        final SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sticker.version", resources.getInteger(R.integer.required_sticker_version));
        editor.apply();

        final String stickerPackName = resources.getString(R.string.sticker_pack_name);
        // Builds the pack icon URI from the .png name the copy handler gives that one resource.
        final String stickerPackImageUri = getStickerUriString(
                buildStickerFilePath("gboard_sticker_pack_icon", ".png"));
        final String stickerPackDescription = resources.getString(R.string.sticker_pack_description);

        // Read at indices 0 to sticker_count - 1, so this array needs at least sticker_count
        // entries; the sticker_names and sticker_descriptions arrays are read the same way by the
        // indexer.
        final String[] stickerIndexNames =
                getResources().getStringArray(R.array.sticker_app_index_names);
        final String[] stickerAppIndexingUrls = new String[stickerFilePaths.length];
        final String[] stickerImageUris = new String[stickerFilePaths.length];
        for (int i = 0; i < stickerFilePaths.length; i++) {
            // For example, index name "n" gives "<scheme>://<host>/stickers/spirit/n".
            stickerAppIndexingUrls[i] =
                    String.format(Locale.US, "%s/%s", appIndexingBaseUrl, stickerIndexNames[i]);
            stickerImageUris[i] = getStickerUriString(stickerFilePaths[i]);
        }

        final String[] stickerNames = resources.getStringArray(R.array.sticker_names);
        final String[] stickerDescriptions = resources.getStringArray(R.array.sticker_descriptions);

        EventBus.getDefault().post(new GBoardUpdate(
                stickerPackName,
                stickerPackImageUri,
                stickerPackDescription,
                stickerAppIndexingUrls,
                stickerImageUris,
                stickerNames,
                stickerDescriptions
        ));
    }

    /**
     * Carries the pack fields and parallel per-sticker arrays, where index i describes one
     * sticker, from the refresh handler to the background indexer.
     */
    private static final class GBoardUpdate {
        final String stickerPackName;
        final String stickerPackImageUri;
        final String stickerPackDescription;
        final String[] appIndexingUrls;
        final String[] stickerImageUris;
        final String[] stickerNames;
        final String[] stickerDescriptions;

        GBoardUpdate(String stickerPackName,
                     String stickerPackImageUri,
                     String stickerPackDescription,
                     String[] appIndexingUrls,
                     String[] stickerImageUris,
                     String[] stickerNames,
                     String[] stickerDescriptions) {
            this.appIndexingUrls = appIndexingUrls;
            this.stickerPackName = stickerPackName;
            this.stickerPackImageUri = stickerPackImageUri;
            this.stickerPackDescription = stickerPackDescription;
            this.stickerImageUris = stickerImageUris;
            this.stickerNames = stickerNames;
            this.stickerDescriptions = stickerDescriptions;
        }

        /**
         * Used only by the indexer's verbose log line.
         */
        @Override
        public String toString() {
            return "GBoardUpdate{" +
                    "stickerPackName='" + stickerPackName + '\'' +
                    ", appIndexingUrls='" + Arrays.toString(appIndexingUrls) + '\'' +
                    ", stickerPackImageUri='" + stickerPackImageUri + '\'' +
                    ", stickerPackDescription='" + stickerPackDescription + '\'' +
                    ", stickerImageUris=" + Arrays.toString(stickerImageUris) +
                    ", stickerNames=" + Arrays.toString(stickerNames) +
                    ", stickerDescriptions=" + Arrays.toString(stickerDescriptions) +
                    '}';
        }
    }

    private static final class StickerListRefreshEvent {
    }

    /**
     * The background copy handler opens raw resource streams through the Resources held here.
     */
    private static final class CopyRawResourcesRequest {
        final Resources resources;

        CopyRawResourcesRequest(Resources resources) {
            this.resources = resources;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @SuppressWarnings("unused")
    public void onMessageEvent(CopyRawResourcesRequest copyRawResourcesRequest) {
        // Map every raw resource id to the path it is copied to (the extension is added below).
        final Map<Integer, String> rawResources = new HashMap<>();
        // getFields returns the public fields of R$raw, all of which are static, so the
        // getInt(null) below needs no instance.
        final Field[] rawResourceFields = R$raw.class.getFields();
        for (Field rawResource : rawResourceFields) {
            try {
                // Field.toString includes the field's type, so int fields pass this test. Each int
                // field maps to a path without an extension, including resources that are not
                // stickers.
                if (rawResource.toString().contains("int")) {
                    rawResources.put(
                            rawResource.getInt(null),
                            String.format("%s/%s", imageFileDirPath, rawResource.getName())
                    );
                }
            }
            catch (IllegalArgumentException | IllegalAccessException e) {
                Log.e(TAG, "could not look up raw resource", e);
            }
        }
        boolean resourceCopied = false;
        // HashMap iteration order is unspecified, so files are copied in no fixed order.
        for (Map.Entry<Integer, String> rawResource : rawResources.entrySet()) {
            final Integer res = rawResource.getKey();
            String destinationFileName = rawResource.getValue();
            if (new File(destinationFileName).exists()) {
                Log.v(TAG, "raw resource already copied to:" + destinationFileName);
            }
            else {
                try (InputStream inputStream =
                             copyRawResourcesRequest.resources.openRawResource(res)) {
                    // The pack icon gets ".png" and every other resource gets ".gif". For example,
                    // a raw resource named spirit_3 goes to imageFileDirPath + "/spirit_3.gif".
                    destinationFileName = String.format(
                            "%s.%s",
                            destinationFileName,
                            (destinationFileName.contains("gboard_sticker_pack_icon")) ? "png" : "gif"
                    );
                    // Reads the whole resource into memory in 4096-byte chunks; read returns -1 at
                    // the end of the stream, and a read of 0 bytes keeps the loop going.
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    final byte[] imageBytes = outputStream.toByteArray();
                    // FileOutputStream replaces any existing file at this path.
                    try (FileOutputStream fileOutputStream =
                                 new FileOutputStream(destinationFileName)) {
                        fileOutputStream.write(imageBytes);
                    }
                    resourceCopied = true;
                }
                catch (IOException e) {
                    // The first failure stops the whole copy: the rest of the resources are
                    // skipped, and neither a copied nor a refresh event is posted.
                    Log.e(TAG, "failed to copy raw resource to:" +
                            destinationFileName, e);
                    EventBus.getDefault().post(new CopyFailedEvent());
                    return;
                }
            }
        }
        // If at least one file was written, the Glide cache is cleared before the refresh;
        // otherwise the refresh is posted directly.
        if (resourceCopied) {
            EventBus.getDefault().post(new StickersCopiedEvent());
        }
        else {
            EventBus.getDefault().post(new StickerListRefreshEvent());
        }
    }

    private static final class CopyFailedEvent {
    }

    /**
     * Runs on the main thread because it shows a Toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CopyFailedEvent copyFailedEvent) {
        final String copyErrorMessage =
                getString(R.string.app_not_fully_functional_message);
        final Toast toast =
                Toast.makeText(this, copyErrorMessage, Toast.LENGTH_LONG);
        toast.show();
        Log.w(TAG, copyErrorMessage);
    }

    /**
     * Runs in the background. The Task returned by update is not observed, so only the
     * invalid-argument exception from building the entries is caught here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @SuppressWarnings("unused")
    public void onMessageEvent(GBoardUpdate gBoardUpdate) {
        Log.v(TAG, "GBoard: GBoardUpdate event:" + gBoardUpdate.toString());
        try {
            final String appIndexingAppUrl =
                    String.format("%s/%s", appIndexingBaseUrl, "pack");
            final FirebaseAppIndex stickerAppIndex =
                    FirebaseAppIndex.getInstance(getApplicationContext());

            // The pack entry has type "StickerPack" and URL base + "/pack"; its stickers are
            // attached below under "hasSticker".
            final IndexableBuilder indexable = new Indexable.Builder("StickerPack")
                    .setName(gBoardUpdate.stickerPackName)
                    .setImage(gBoardUpdate.stickerPackImageUri)
                    .setUrl(appIndexingAppUrl)
                    .setDescription(gBoardUpdate.stickerPackDescription);

            // Reads the names, URLs and descriptions at the same index i, so each of those arrays
            // must be at least as long as stickerImageUris.
            final Indexable[] stickers = new Indexable[gBoardUpdate.stickerImageUris.length];
            for (int i = 0; i < gBoardUpdate.stickerImageUris.length; i++) {
                final Indexable sticker = new Indexable.Builder("Sticker")
                        .setName(gBoardUpdate.stickerNames[i])
                        .setImage(gBoardUpdate.stickerImageUris[i])
                        .setUrl(gBoardUpdate.appIndexingUrls[i])
                        .setDescription(gBoardUpdate.stickerDescriptions[i])
                        .build();

                stickers[i] = sticker;
            }
            indexable.put("hasSticker", stickers);
            stickerAppIndex.update(indexable.build());
        }
        catch (FirebaseAppIndexingInvalidArgumentException e) {
            Log.e(TAG, "Could not use Firebase App Indexing to index stickers.", e);
        }

        Log.v(TAG, "end");
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context makes the ViewPump interceptor configured in
        // StickerApplication apply to the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
