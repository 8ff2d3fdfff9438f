package com.talronor.wszystko.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * {@link android.app.Activity} kończąca się natychmiast po utworzeniu.
 */
public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing in onCreate means no content view is ever set or shown.
        finish();
    }
}
