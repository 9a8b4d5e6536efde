package com.melnofen.snacvideodownloader.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales sizes given on a 1080 x 1920 design to the screen, through the views' LayoutParams.
 * getheightandwidth must run first so the screen size is known.
 */
public class HelperResizer {

    /**
     * Design sizes that all arguments below are given in.
     */
    private static final int DESIGN_WIDTH = 1080;
    private static final int DESIGN_HEIGHT = 1920;
    public static int width = DESIGN_WIDTH;
    public static int height = DESIGN_HEIGHT;
    /**
     * Design base for setHeight(Context, View, int); heights are scaled by the screen width over it.
     */
    private static int heightBase = DESIGN_WIDTH;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * The height follows the width ratio when sameRatio is set, otherwise the screen height.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        // Integer math rounds down: 90 on a 720 px wide screen gives 90 * 720 / 1080 = 60.
        view.getLayoutParams().width = w * width / DESIGN_WIDTH;
        view.getLayoutParams().height = sameRatio ? h * width / DESIGN_WIDTH : h * height / DESIGN_HEIGHT;
    }

    public static void setHeight(int base) {
        // Static, so it holds for every later setHeight(Context, View, int) until it is set again.
        heightBase = base;
    }

    public static void setHeight(Context context, View view, int h) {
        // For example, base 1080, h 140 and width 1440 give 186.
        view.getLayoutParams().height = h * width / heightBase;
    }

    public static void setWidth(Context context, View view, int w) {
        view.getLayoutParams().width = w * width / DESIGN_WIDTH;
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        // The view's parent must give MarginLayoutParams for this cast to hold. All four margins
        // scale by width, top and bottom included.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left * width / DESIGN_WIDTH, top * width / DESIGN_WIDTH,
                right * width / DESIGN_WIDTH, bottom * width / DESIGN_WIDTH);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left * width / DESIGN_WIDTH, top * width / DESIGN_WIDTH,
                right * width / DESIGN_WIDTH, bottom * width / DESIGN_WIDTH);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
