/*
 * Contract for applying a text size and letter spacing to a TextView.
 */
package com.talronor.wszystko.viewAddons;

import android.widget.TextView;

public interface TextStyler {
    void applyStyle(TextView view, float textSize, float letterSpacing);
}
