/*
 * Shows the activity_web_view layout and nothing else.
 */
package com.galderia.stickers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galderia.stickers.spirit.R;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
    }
}
