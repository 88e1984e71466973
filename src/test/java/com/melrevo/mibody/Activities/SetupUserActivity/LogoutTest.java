/*
 * Logs out from the main menu of a user registered elsewhere and checks that the wizard opens with
 * no local user key. It then logs in again from that wizard and checks that the key matches the
 * registered profile's.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends BackendTest {
    @Test
    public void logoutReturnsToTheWizardAndTheUserCanLogBackIn() {
        String key = LoginTest.registerElsewhere("bob@example.com", "pass2").UniqueKey;
        Activity main = SyncTest.loginToMainMenu("bob@example.com", "pass2");

        // Logout asks for confirmation; answering Yes opens the wizard.
        Ui.menu(main, "Logout");
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Yes);
        Activity setup = Ui.next(main);
        assertEquals(SetupUserActivity.class, setup.getClass());
        assertNull(UserProfileInterface.getUserKey());

        // The second login reuses the wizard that the logout opened rather than launching the app
        // again.
        assertEquals(MainMenuActivity.class, SyncTest.loginToMainMenu(setup, "bob@example.com", "pass2").getClass());
        assertEquals(key, UserProfileInterface.getUserKey());
    }
}
