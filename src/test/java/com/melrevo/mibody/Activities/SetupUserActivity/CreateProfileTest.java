package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeEmailPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeNamePopup;
import com.melrevo.mibody.Controls.PopupView.ChangePasswordPopup;
import com.melrevo.mibody.Controls.PopupView.PermissionDataStorePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CreateProfileTest {
    private Backend backend_m;

    @Before
    public void startBackend() throws Exception {
        backend_m = new Backend();
        System.setProperty("mibody.backend", backend_m.baseUrl());
    }

    @After
    public void stopBackend() {
        backend_m.stop();
    }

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
        Ui.tap(Ui.row(page, "Email"));
        Ui.popup(ChangeEmailPopup.class).setEmail(email);
        Ui.press(Ui.popup(ChangeEmailPopup.class), PopupView.ButtonType.Ok);
        Ui.tap(Ui.row(page, "Password"));
        for (MenuViewButton row : Ui.find(Ui.popup(ChangePasswordPopup.class), MenuViewButton.class))
            row.setValueText(password);
        Ui.press(Ui.popup(ChangePasswordPopup.class), PopupView.ButtonType.Ok);
        next(page);
        PermissionDataStorePopup consent = Ui.popup(PermissionDataStorePopup.class);
        ScrollView text = Ui.find(consent, ScrollView.class).get(0);
        text.scrollTo(0, text.getChildAt(0).getHeight() - text.getHeight());
        Ui.idle();
        Ui.press(consent, PopupView.ButtonType.Confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    static void next(SetupPage page) {
        Ui.tap(Ui.find(page, IconView.class).get(0));
    }

    @Test
    public void wizardRegistersTheProfileAndOpensTheMainMenu() {
        Activity setup = Ui.next(Ui.launch());
        createProfile(setup, "Ann Lee", "ann@example.com", "secret1");

        RoundedBoxView genderBox = Ui.find(Ui.shown(setup, GenderSetupPage.class), RoundedBoxView.class).get(0);
        Ui.touch(genderBox, genderBox.getWidth() * 0.75f, genderBox.getHeight() / 2f);
        next(Ui.shown(setup, GenderSetupPage.class));
        next(Ui.shown(setup, HeightSetupPage.class));
        ImageView defaultPicture = Ui.find(Ui.shown(setup, PictureSetupPage.class), ImageView.class).stream()
                .filter(ImageView::hasOnClickListeners).findFirst().get();
        Ui.tap(defaultPicture);
        Ui.waitFor(() -> Ui.shown(setup, SummarySetupPage.class) != null);

        ProfileSetupData login = new ProfileSetupData();
        login.Email = "ann@example.com";
        login.Password = "secret1";
        ProfileSetupData registered = new AppEngineHandler().existingUserRegister(login).UserData;
        assertEquals("Ann Lee", registered.Name);
        assertEquals(Gender.Female, registered.UserGender);
        assertEquals(new DateTime(1980, 5, 17, 0, 0), registered.Dob);
        assertEquals(registered.UniqueKey, UserProfileInterface.getUserKey());
        assertNotNull(new AppEngineHandler().getUserProfilePicture(registered.UniqueKey));

        next(Ui.shown(setup, SummarySetupPage.class));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.No);
        Ui.waitFor(() -> true);
        assertEquals(MainMenuActivity.class, Ui.next(setup).getClass());
    }
}
