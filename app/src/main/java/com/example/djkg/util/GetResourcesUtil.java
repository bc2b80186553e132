/*
 * Looks up colors, drawables and dimensions from resources. On newer devices it uses the
 * theme-aware Resources overloads, and on older ones it falls back to the single-argument calls.
 */
package com.example.djkg.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class GetResourcesUtil {
    /**
     * getColor(int, Theme) exists from API 23 (M); passing a null theme resolves the color without
     * theme attributes. The View overload below does the same through the view's resources.
     */
    public final static int getColor(final Context context, final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id,null);
        }else {
            return context.getResources().getColor(id);
        }
    }
    public final static int getColor(final View view, final int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return view.getResources().getColor(id,null);
        }else {
            return view.getResources().getColor(id);
        }
    }
    public final static Drawable getDrawable(final Context context, final int id) {
        // The drawable cutoff is API 21 (LOLLIPOP), where getDrawable(int, Theme) was added, not
        // API 23 as for colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id,null);
        }else {
            return context.getResources().getDrawable(id);
        }
    }

    public final static float getDimen(final Context context, final int id) {
        // getDimension returns the value already converted to pixels as a float.
        return context.getResources().getDimension(id);
    }
}
