package com.galderia.stickers;

import com.galderia.stickers.spirit.R;

import i0.b_2;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import l2.c_2;

import n6.a_2;

import o6.f_2;

public class StickerApplication extends b_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        // When a_2.b(this) is true, none of the setup below runs, including the font interceptor.
        if (a_2.b(this)) {
            return;
        }

        a_2.a(this);

        // Views take their font from the fontPath attribute through this interceptor.
        f_2.e(f_2.c()
                .a(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .b());

        c_2.a(this);
    }
}
