/*
 * A TextView that takes the shared regular font from FontManager and a default text size of 15.
 * When it is built from a layout, it also keeps any android textStyle or textSize given there.
 */
package com.talronor.wszystko.viewAddons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    private Typeface typeface;

    public CustomTextView(Context context) {
        super(context);

        // getInstance must run first because it loads the fonts on its first call; until then
        // getRegularTypeface returns null.
        FontManager.getInstance(context);
        typeface = FontManager.getRegularTypeface();
        applyDefaultStyle();
    }

    public CustomTextView(Context context, AttributeSet attrs){
        super(context, attrs);

        FontManager.getInstance(context);
        typeface = FontManager.getRegularTypeface();
        applyAttributes(attrs);
    }
    public CustomTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        FontManager.getInstance(context);
        typeface = FontManager.getRegularTypeface();
        applyAttributes(attrs);
    }

    public void applyDefaultStyle(){

        setTypeface(typeface);
        setTextSize(15);
    }

    public void applyAttributes(AttributeSet attrs){
        // If textStyle is set, its style flags go to setTypeface so that style is applied to the
        // regular font; otherwise the font is set plainly.
        if(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle") != null){
            // the compiled style flags come as a hex string ("0x1")
            int textStyle = Integer.valueOf(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle").substring(2), 16);

            setTypeface(typeface, textStyle);
        }else{
            setTypeface(typeface);
        }
        // Only a missing android:textSize falls back to 15 sp, so a size set in the layout is
        // kept.
        if(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") == null){
           setTextSize(15);
        }

    }


}
