/*
 * Checks that what a user changes on one install comes back after logging in on a fresh one. After
 * logging in as a user from LoginTest.registerElsewhere, the test adds a weight locally, renames
 * the user, switches mass to pounds, sets a weight goal and adds a bone mass icon. Each change is
 * awaited on the backend, either at once or at logout. The test then deletes the app's files and
 * databases, logs in again and reads every change back from local storage. loginToMainMenu is the
 * shared path from the wizard's login to the main menu that the other tests use.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrevo.mibody.Activities.AddIconsActivity.AddIconsTest;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsActivity;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconDockView.IconDockView;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.Controls.PopupView.ChangeMassPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeNamePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Units;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends BackendTest {
    /**
     * Launches the app first; the other overload takes a wizard already open, such as the one
     * logout returns to.
     */
    public static Activity loginToMainMenu(String email, String password) {
        Activity setup = Ui.next(Ui.launch());
        return loginToMainMenu(setup, email, password);
    }

    public static Activity loginToMainMenu(Activity setup, String email, String password) {
        Wizard.login(setup, email, password);
        // The summary page shows that the login round trip has finished; its next button and a No
        // to the popup that follows lead on to the main menu.
        Ui.waitFor(() -> Ui.shown(setup, SummarySetupPage.class) != null);
        Wizard.next(Ui.shown(setup, SummarySetupPage.class));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.No);
        return Ui.next(setup);
    }

    @Test
    public void measurementsProfileUnitsGoalsAndIconsComeBackOnAnotherInstall() throws Exception {
        String key = LoginTest.registerElsewhere("bob@example.com", "pass2").UniqueKey;
        Activity main = loginToMainMenu("bob@example.com", "pass2");

        AppEngineHandler backend = new AppEngineHandler();
        DataInterface.getInstance().insertDataForType(Metrics.MajorType.Scales, new WeightMeasurementData(null, "", new DateTime(2026, 12, 5, 8, 0), 0, 79.9, 55, 24.7, 20, 40, 3, 1790));
        // The server already holds registerElsewhere's reading, so a count of two means the local
        // insert was uploaded; the 1900 timestamp takes in every record.
        Ui.waitFor(() -> backend.getMeasurementsAsArray(1, "01-01-1900 00:00:01", key, Metrics.MajorType.Scales).size() == 2);

        Ui.menu(main, "Settings");
        Activity settings = Ui.next(main);
        // the profile's times have whole seconds: the edit is saved a second after the main
        // menu's save on leaving it
        Thread.sleep(1100);
        Ui.tap(Ui.row(settings.getWindow().getDecorView(), "Name"));
        Ui.popup(ChangeNamePopup.class).setName("Robert Ray");
        Ui.press(Ui.popup(ChangeNamePopup.class), PopupView.ButtonType.Ok);
        main = Ui.back(settings);
        // The rename must reach the server before the next change is made.
        Ui.waitFor(() -> "Robert Ray".equals(backend.getUserInfoFromGAE(key).UserData.Name));

        Ui.menu(main, "Units");
        Activity units = Ui.next(main);
        Ui.tap(Ui.row(units.getWindow().getDecorView(), "Pounds"));
        main = Ui.back(units);

        IconDockView dock = Ui.shown(main, IconDockView.class);
        // The goal icon is the dock's Global icon with the Goal minor index; tapping it opens the
        // goals screen.
        MetricIconView goalIcon = Ui.find(dock, MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == Metrics.MajorType.Global && icon.getMinor() == Metrics.getMinorIndex(Metrics.MinorGlobalType.Goal))
                .findFirst().get();
        Ui.tapIcon(dock, goalIcon);
        Activity goals = Ui.next(main);
        assertEquals(GoalsActivity.class, goals.getClass());
        Ui.tap(Ui.row(goals.getWindow().getDecorView(), "Weight"));
        // After the Weight row is chosen, the Goal row opens the mass popup where 70 is entered.
        Ui.tap(Ui.find(goals.getWindow().getDecorView(), com.melrevo.mibody.Controls.MenuView.MenuViewButton.class).stream()
                .filter(row -> row.getLabelText().equals("Goal")).findFirst().get());
        Ui.popup(ChangeMassPopup.class).setValue(70);
        Ui.press(Ui.popup(ChangeMassPopup.class), PopupView.ButtonType.Ok);
        main = Ui.back(goals);

        // The bone mass icon added here is what the last assertion looks for among the local
        // icons.
        main = AddIconsTest.toggle(main, "Analyser scale", "Bone mass");

        Ui.menu(main, "Logout");
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Yes);
        Activity setup = Ui.next(main);
        // Units, the goal and the icons are checked on the server only after logout. The wipe
        // below must wait for them, because the second login can restore only what the server
        // holds.
        Ui.waitFor(() -> backend.getAllUserMeasurementUnits(key) != null
                && backend.getAllGoalsSinceTimestamp("01-01-1900 0:00:01", key).size() == 1
                && backend.getAllIconsSinceTimestamp("01-01-1900 0:00:01", key).iconsList.size() == 7);

        // another install: none of the first one's files
        for (File dir : new File[] { setup.getFilesDir(), setup.getDatabasePath("x").getParentFile() })
            for (File file : dir.listFiles())
                file.delete();
        // The loop above empties the files directory and the databases directory, the latter found
        // as the parent of getDatabasePath for any name. This login therefore has nothing local to
        // start from.
        loginToMainMenu(setup, "bob@example.com", "pass2");

        assertEquals("Robert Ray", UserProfileInterface.getLocalUserData().Name);
        assertEquals(Units.Mass.Pounds, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass);
        // The weight goal set to 70 must come back with that value.
        assertEquals(70, UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight)).GoalValue, 0.1);
        // The last weight is the 79.9 reading of 5 December, later than registerElsewhere's 82.5
        // of 1 December.
        assertEquals(79.9, ((WeightMeasurementData) DataInterface.getInstance().getLastMeasurementOfType(Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight))).Weight, 0.01);
        assertTrue(UserProfileInterface.getAllIconsFromLocalDb().stream().anyMatch(icon -> icon.getMajorType() == Metrics.MajorType.Scales
                && icon.getMinorType() == Metrics.getMinorIndex(Metrics.MinorScalesType.BoneMass)));
    }
}
