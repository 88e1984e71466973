/*
 * Tries to create a profile in the wizard with an email already registered by
 * LoginTest.registerElsewhere, and expects a popup saying it is already registered.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.app.Activity;
import android.widget.ImageView;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterErrorTest extends BackendTest {
    @Test
    public void aRegisteredEmailCannotRegisterAgain() {
        LoginTest.registerElsewhere("bob@example.com", "pass2");
        Activity setup = Ui.next(Ui.launch());
        Wizard.createProfile(setup, "Bob Two", "bob@example.com", "other");
        Wizard.next(Ui.shown(setup, GenderSetupPage.class));
        Wizard.next(Ui.shown(setup, HeightSetupPage.class));
        // Choosing the default picture is the step after which CreateProfileTest finds the profile
        // on the server, so this is where the duplicate email surfaces.
        Ui.tap(Ui.find(Ui.shown(setup, PictureSetupPage.class), ImageView.class).stream()
                .filter(ImageView::hasOnClickListeners).findFirst().get());
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("already registered"));
    }
}
