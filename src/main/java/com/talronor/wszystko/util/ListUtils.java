/*
 * Static helpers that keep no state between calls, each one usable on its own.
 */
package com.talronor.wszystko.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;

/**
 * Small checks on texts and lists, and two view helpers.
 */
public class ListUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String text) {
        // trim drops every character up to U+0020, so tabs and newlines count as blank but a
        // non-breaking space does not.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Equal element by element, in order. A null list counts as empty, as the basket stores both
     * as "".
     */
    public static boolean matches(ArrayList first, ArrayList second) {
        // Examples: null against [] is true, [a] against null is false, and [a, b] against [b, a]
        // is false because order matters.
        if (first == null || first.isEmpty())
            return second == null || second.isEmpty();
        return first.equals(second);
    }

    /** The bitmap cropped to a centred circle, for the round profile badge. */
    public static Bitmap toAvatarBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 300x200 bitmap gives size 200 and a square taken from x 50, y 0; the circle then has
        // radius 100 and its centre at (100, 100).
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** The system status bar height in pixels, 0 when the system dimen is absent. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, hence the test for a positive id.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
