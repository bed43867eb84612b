/*
 * Colors a drawable with one theme attribute of the given context.
 */
package com.helpshift.support.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.helpshift.R;

public class TintUtil {

    /** Tints with the theme's hs__actionBarIconColor, grey where the theme gives none. */
    public static void tintDrawable(Context context, Drawable drawable) {
        // Only that attribute is read into a one-entry array; getColor falls back to GRAY when it
        // is unset, and recycle releases the array.
        TypedArray attributes = context.obtainStyledAttributes(new int[] {R.attr.hs__actionBarIconColor});
        int color = attributes.getColor(0, Color.GRAY);
        attributes.recycle();
        // mutate keeps the tint off other drawables sharing the same state, and SRC_IN keeps the
        // drawable's shape while replacing its color.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
