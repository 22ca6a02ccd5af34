/*
 * Sets up the process once at start: the LeakCanary install, the ViewPump font interceptor and
 * Fresco.
 */
package com.galderia.stickers;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galderia.stickers.spirit.R;
import com.squareup.leakcanary.LeakCanary;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class StickerApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // When LeakCanary.isInAnalyzerProcess(this) is true, none of the setup below runs,
        // including the font interceptor.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        // Runs only outside the analyzer process.
        LeakCanary.install(this);

        // Fonts are taken from each view's fontPath attribute; activities get this only if they
        // wrap their context with ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        Fresco.initialize(this);
    }
}
