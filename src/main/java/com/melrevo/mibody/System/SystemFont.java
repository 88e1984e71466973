package com.melrevo.mibody.System;

import android.content.Context;
import android.graphics.Typeface;

// Class for handling font loading and getting font
public class SystemFont
{
    // Shared fonts
    private static Typeface boldFont_m;
    /**
     * Both fonts are null until initialiseFonts runs, and getFont returns null before then.
     */
    private static Typeface regularFont_m;

    /**
     * Each font falls back to the matching platform default on its own if its asset is missing or
     * cannot be parsed.
     */
    public static void initialiseFonts(Context context)
    {
        // Parses the file, creates the font
        try
        {
            boldFont_m = Typeface.createFromAsset(context.getAssets(), "fonts/SansM67CnBold.ttf");
        }
        catch (Exception e)
        {
            boldFont_m = Typeface.DEFAULT_BOLD;
        }

        try
        {
            regularFont_m = Typeface.createFromAsset(context.getAssets(), "fonts/SansM47CnRegular.ttf");
        }
        catch (Exception e)
        {
            regularFont_m = Typeface.DEFAULT;
        }
    }

    // Accessor to font
    public static Typeface getFont(Boolean bold)
    {
        // bold is a boxed Boolean, so passing null throws NullPointerException on unboxing.
        return bold ? boldFont_m : regularFont_m;
    }
}
