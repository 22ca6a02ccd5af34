/*
 * Robolectric tests that drive MainActivity through its lifecycle and follow the sticker pack from
 * raw resources, copied into files/stickers/<required version>, to the grid of image views, the
 * version stored in preferences, shared provider Uris and the keyboard index. Each test first
 * calls create, or start, which also waits through settle until a version is stored, because the
 * copy and refresh finish off the main thread. The After method stops the activity and empties
 * FileProvider's root cache, so each test resolves Uris against its own files directory.
 */
package com.galderia.stickers;

import static com.galderia.stickers.StartApp.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galderia.stickers.spirit.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;

import common.AboutDialog;

import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by create and used by every test; controller moves the activity through its lifecycle,
     * and grid holds one ImageView per shown sticker.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Resources res;
    private File dir;
    private FlexboxLayout grid;

    private void create() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        res = activity.getResources();
        // The required version names the folder: with version 1, as the tap test's "/1/" path
        // expects, files land in stickers/1.
        dir = new File(activity.getFilesDir(),
                "stickers/" + res.getInteger(R.integer.required_sticker_version));
        grid = activity.findViewById(R.id.flexboxLayout);
    }

    /** Starts the activity as Android does and lets the first run's copy and refresh finish. */
    private void start() throws InterruptedException {
        create();
        controller.start().resume().visible();
        // The stored version reads 0 until the activity writes it, so any positive value means the
        // first run's copy and refresh completed.
        settle(() -> storedVersion() > 0);
    }

    private int storedVersion() {
        return activity.getPreferences(Context.MODE_PRIVATE).getInt("sticker.version", 0);
    }

    @After
    public void stop() throws Exception {
        // EventBus is one for the process: the activity leaves it, as it does on a device.
        controller.pause().stop();
        // FileProvider caches each authority's root, while each test has its own files directory.
        final Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void startsFromTheManifest() throws Exception {
        start();
        assertTrue(activity.getApplication() instanceof StickerApplication);
        assertTrue(activity.getBaseContext() instanceof ViewPumpContextWrapper);
        assertTrue(ViewPump.get().interceptors().get(0) instanceof CalligraphyInterceptor);
        assertTrue(Fresco.hasBeenInitialized());
        // FirebaseApp.initializeApp ran: with no google_app_id it says so and stops.
        assertFalse(ShadowLog.getLogsForTag("FirebaseApp").isEmpty());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(res.getString(R.string.app_name), activity.getTitle());
    }

    @Test
    public void firstRunCopiesShowsAndStoresVersionThenResumeDoesNotCopy() throws Exception {
        start();
        // R$raw has one field per raw resource, so the copy must leave exactly one file per field;
        // the pack icon is the only PNG, and every other resource is a GIF.
        final Field[] raw = R$raw.class.getFields();
        assertEquals(raw.length, dir.list().length);
        for (Field field : raw) {
            final String ext = field.getName().equals("gboard_sticker_pack_icon") ? ".png" : ".gif";
            try (InputStream in = res.openRawResource(field.getInt(null))) {
                assertArrayEquals(field.getName(), in.readAllBytes(),
                        Files.readAllBytes(new File(dir, field.getName() + ext).toPath()));
            }
        }
        final int count = res.getInteger(R.integer.sticker_count);
        assertEquals(count, grid.getChildCount());
        // Glide decodes on its own thread, so the last cell's drawable is only present after
        // settle.
        settle(() -> ((ImageView) grid.getChildAt(count - 1)).getDrawable() != null);
        assertNotNull(((ImageView) grid.getChildAt(count - 1)).getDrawable());
        assertEquals(res.getInteger(R.integer.required_sticker_version), storedVersion());

        // Deleting a copied file and resuming must not copy again, because the stored version
        // already matches; the grid is still refilled. Since first never reappears, settle runs
        // its full 500 × 20 ms, about 10 s, before the asserts.
        final File first = new File(dir, "spirit_0.gif");
        assertTrue(first.delete());
        grid.removeAllViews();
        controller.pause().resume();
        settle(() -> first.exists());
        assertEquals(count, grid.getChildCount());
        assertFalse(first.exists());
    }

    @Test
    public void tapSharesTheStickerThatTheProviderServes() throws Exception {
        start();
        final ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A made-up chat app that accepts ACTION_SEND of image/gif, so the share intent has
        // somewhere to resolve.
        final ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/gif");
        packages.addActivityIfNotPresent(chat);
        packages.addIntentFilterForActivity(chat, filter);

        // Child 5 shows spirit_5.gif, so the shared Uri must end in that file name under the
        // version folder.
        grid.getChildAt(5).performClick();
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/gif", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(res.getString(R.string.content_provider_authority), uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/1/spirit_5.gif"));
        // Opening the Uri through the content resolver reaches the provider registered for that
        // authority, which proves the Uri maps back to the copied file's bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(dir, "spirit_5.gif").toPath()),
                    in.readAllBytes());
        }

        // With the chat app gone nothing accepts the share, so no activity starts and the toast
        // text is what gets checked.
        packages.removeActivity(chat);
        grid.getChildAt(5).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not find suitable app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCopyTellsTheUserAndIsRetriedOnTheNextResume() throws Exception {
        create();
        // This assert holds only if onCreate already made the empty version folder; with it
        // removed, the copy's writes fail.
        assertTrue(dir.delete());
        controller.start().resume();
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(res.getString(R.string.app_not_fully_functional_message),
                ShadowToast.getTextOfLatestToast());
        // A failed copy leaves the version at 0 and the grid empty, which is why the next resume
        // tries the copy again.
        assertEquals(0, storedVersion());
        assertEquals(0, grid.getChildCount());

        // Recreating the folder lets the retry on pause and resume succeed, so every resource is
        // copied and every sticker shown.
        assertTrue(dir.mkdirs());
        controller.pause().resume();
        settle(() -> storedVersion() > 0);
        assertEquals(R$raw.class.getFields().length, dir.list().length);
        assertEquals(res.getInteger(R.integer.sticker_count), grid.getChildCount());
    }

    @Test
    public void refreshIndexesThePackForTheKeyboard() throws Exception {
        start();
        settle(() -> !ShadowLog.getLogsForTag("FirebaseAppIndex").isEmpty());
        final String url = res.getString(R.string.app_indexing_url_scheme) + "://"
                + res.getString(R.string.app_indexing_url_host) + "/stickers/spirit/";
        final String uri = "content://" + res.getString(R.string.content_provider_authority)
                + "/stickers/1/";
        final String index = ShadowLog.getLogsForTag("FirebaseAppIndex").get(0).msg;
        assertTrue(index, index.startsWith("indexed {type=StickerPack, name="
                + res.getString(R.string.sticker_pack_name) + ", image=" + uri
                + "gboard_sticker_pack_icon.png, url=" + url + "pack, description="
                + res.getString(R.string.sticker_pack_description) + ", hasSticker=[{type=Sticker"));
        final int count = res.getInteger(R.integer.sticker_count);
        // The limit -1 keeps trailing pieces, so n matches give n + 1 pieces. For example, 3
        // stickers split into 4 pieces, and 4 − 1 = 3. The pack's own "{type=StickerPack," does
        // not match, because "Pack" follows "Sticker" rather than a comma.
        assertEquals(count, index.split("\\{type=Sticker,", -1).length - 1);
        final int last = count - 1;
        assertTrue(index, index.contains("{type=Sticker, name="
                + res.getStringArray(R.array.sticker_names)[last] + ", image=" + uri + "spirit_"
                + last + ".gif, url=" + url + res.getStringArray(R.array.sticker_app_index_names)[last]
                + ", description=" + res.getStringArray(R.array.sticker_descriptions)[last] + "}]}"));

        // A pack without stickers is refused by the index; the activity logs it and goes on.
        final Constructor<?> update = Class.forName(MainActivity.class.getName() + "$GBoardUpdate")
                .getDeclaredConstructors()[0];
        // The nested event class is private, so it is reached by reflection; the test relies on
        // its only constructor taking three strings and four string arrays.
        update.setAccessible(true);
        final String[] none = {};
        // Posting on the default bus reaches the activity's subscriber, which builds a pack with
        // no stickers. The builder refuses it, and the test expects the activity to log that
        // exception as the throwable.
        EventBus.getDefault().post(update.newInstance("Empty", "", "", none, none, none, none));
        settle(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.throwable != null));
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        assertTrue(logs.stream().anyMatch(log ->
                log.throwable instanceof FirebaseAppIndexingInvalidArgumentException));
        // Still a single index log: the refused pack never reached update.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAppIndex").size());
    }

    @Test
    public void menuShowsAboutAndButtonOpensWhatsAppEntry() throws Exception {
        start();
        // The menu item is found by id; executePendingTransactions commits the fragment at once,
        // so it can be found by its tag, which is the about text itself.
        shadowOf(activity).clickMenuItem(R.id.menu_license);
        activity.getFragmentManager().executePendingTransactions();
        final String about = res.getString(R.string.about_dialog_text);
        assertTrue(activity.getFragmentManager().findFragmentByTag(about) instanceof AboutDialog);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(about, shadowOf(dialog).getMessage());

        // The button starts EntryActivity by class, so the started intent's component is compared
        // with an explicit ComponentName.
        activity.findViewById(R.id.showWhatsAppStickersButton).performClick();
        assertEquals(new ComponentName(activity, com.galderia.stickers.whatsapp.EntryActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
