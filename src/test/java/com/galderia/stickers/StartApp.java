package com.galderia.stickers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galderia.stickers.spirit.R;
import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, prints what the main screen shows and writes
 * it to target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs the main looper in short waits, as the host would, until done holds (10 s at most):
     * the copy and the index update run on EventBus's thread, Glide decodes on its own.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FlexboxLayout grid = activity.findViewById(R.id.flexboxLayout);
        final int count = activity.getResources().getInteger(R.integer.sticker_count);
        settle(() -> grid.getChildCount() == count
                && ((ImageView) grid.getChildAt(count - 1)).getDrawable() != null);

        final File dir = new File(activity.getFilesDir(), "stickers/"
                + activity.getResources().getInteger(R.integer.required_sticker_version));
        System.out.println("title: " + activity.getTitle());
        System.out.println("stickers shown: " + grid.getChildCount());
        System.out.println("files copied: " + dir.list().length + " to " + dir);

        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap =
                Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
