package com.melrevo.mibody.Activities;

import android.app.Activity;

import com.melrevo.mibody.Ui;

// Presses a title bar button of a screen, as its click does, and returns the screen it opens.
public class Screens {
    public static Activity titleButton(Activity screen, BaseActivity.TitleBarButtonType type) {
        ((BaseActivity) screen).onTitleBarButtonPressed(type, null);
        Ui.idle();
        return Ui.next(screen);
    }
}
