/*
 * Helpers that tint drawables and check whether a color resource gives a real tint.
 */
package com.altario.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.altario.ShopRiteCircular.R;

public class TintUtils {

    public static Drawable tintDrawable(Drawable drawable, int color){
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(color);
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode){
        drawable = drawable.mutate();
        drawable.setTintList(tintList);
        drawable.setTintMode(tintMode);
        return drawable;
    }

    public static boolean hasTint(Resources resources, int color){
        // A color id of 0 means no tint; otherwise the resolved color is compared with the NO_TINT
        // color.
        return color != 0 && resources.getColor(color) != resources.getColor(R.color.NO_TINT);
    }
}
