/*
 * Holds one process-wide scale factor, set by init and read directly or divided by the display's
 * scaledDensity for font sizing.
 */
package com.melrevo.mibody.System;

import android.content.Context;

public class UIScale
{
    private static float scale_m;

    public static void init(float scale)
    {
        scale_m = scale;
    }

    public static float getScale()
    {
        return scale_m;
    }

    public static float getControlFontScale(Context context)
    {
        return scale_m / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
