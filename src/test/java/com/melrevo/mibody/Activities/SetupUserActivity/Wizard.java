package com.melrevo.mibody.Activities.SetupUserActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ScrollView;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeEmailPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeNamePopup;
import com.melrevo.mibody.Controls.PopupView.ChangePasswordPopup;
import com.melrevo.mibody.Controls.PopupView.PermissionDataStorePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowAlertDialog;

// The setup wizard's steps, taken as a user takes them.
public class Wizard {
    // fills in the wizard's profile page and agrees to the privacy text, as a user does
    public static void createProfile(Activity setup, String name, String email, String password) {
        next(Ui.shown(setup, ProfileLoginPage.class));
        ProfileSetupPage page = Ui.shown(setup, ProfileSetupPage.class);
        Ui.tap(Ui.row(page, "Name"));
        Ui.popup(ChangeNamePopup.class).setName(name);
        Ui.press(Ui.popup(ChangeNamePopup.class), PopupView.ButtonType.Ok);
        Ui.tap(Ui.row(page, "D.O.B."));
        Ui.popup(ChangeDatePopup.class).setDate(new DateTime(1980, 5, 17, 0, 0));
        Ui.press(Ui.popup(ChangeDatePopup.class), PopupView.ButtonType.Ok);
        enter(page, email, password);
    }

    // the page's email and password rows, then on past the privacy text
    static void enter(SetupPage page, String email, String password) {
        Ui.tap(Ui.row(page, "Email"));
        Ui.popup(ChangeEmailPopup.class).setEmail(email);
        Ui.press(Ui.popup(ChangeEmailPopup.class), PopupView.ButtonType.Ok);
        Ui.tap(Ui.row(page, "Password"));
        for (MenuViewButton row : Ui.find(Ui.popup(ChangePasswordPopup.class), MenuViewButton.class))
            row.setValueText(password);
        Ui.press(Ui.popup(ChangePasswordPopup.class), PopupView.ButtonType.Ok);
        next(page);
        consent();
    }

    static void next(SetupPage page) {
        Ui.tap(Ui.find(page, IconView.class).get(0));
    }

    // logs in as a registered user from the wizard's first page
    public static void login(Activity setup, String email, String password) {
        ProfileLoginPage page = Ui.shown(setup, ProfileLoginPage.class);
        Ui.tap(Ui.row(page, "Log in as a registered user"));
        enter(page, email, password);
    }

    // reads the privacy text to its end and agrees to it
    static void consent() {
        PermissionDataStorePopup consent = Ui.popup(PermissionDataStorePopup.class);
        ScrollView text = Ui.find(consent, ScrollView.class).get(0);
        text.scrollTo(0, text.getChildAt(0).getHeight() - text.getHeight());
        Ui.idle();
        Ui.press(consent, PopupView.ButtonType.Confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }
}
