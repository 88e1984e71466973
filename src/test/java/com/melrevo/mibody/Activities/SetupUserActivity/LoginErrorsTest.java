/*
 * Drives the wizard's login with an unknown email and then with a wrong password for an account
 * made by LoginTest.registerElsewhere, and checks the popup each raises. The wrong-password popup
 * leads to the reset page, whose request must reach the backend once. A reset for an unknown email
 * must end in an error popup.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest extends BackendTest {
    @Test
    public void unknownEmailAndWrongPasswordAreReportedAndAResetIsOffered() {
        LoginTest.registerElsewhere("bob@example.com", "pass2");
        Activity setup = Ui.next(Ui.launch());

        Wizard.login(setup, "nobody@example.com", "pass2");
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("could not be retrieved"));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Ok);
        // The failed login must leave the wizard short of its summary page.
        assertNull(Ui.shown(setup, SummarySetupPage.class));

        Wizard.login(setup, "bob@example.com", "wrong");
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("Incorrect password"));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.ResetPassword);
        Wizard.next(Ui.shown(setup, ResetPasswordPage.class));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Yes);
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("Please check your email"));
        // backend_m counts the reset requests it received for this email.
        assertEquals(1, backend_m.passwordResets("bob@example.com"));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Ok);

        ProfileSetupData unknown = new ProfileSetupData();
        unknown.Email = "nobody@example.com";
        // The unknown-email login offered only Ok, so a reset page for that email is built
        // directly and added inside the shown reset page to be reached.
        ResetPasswordPage page = new ResetPasswordPage(setup, unknown);
        Ui.shown(setup, ResetPasswordPage.class).addView(page);
        Wizard.next(page);
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Yes);
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("Error"));
    }
}
