/*
 * Registers a user and one scales reading straight through AppEngineHandler, as another install
 * would. It then logs in on a fresh install through the wizard and checks that the profile and the
 * reading were copied into local storage. Other tests, and BackendTest.signedIn, start from the
 * account that registerElsewhere makes.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {
    // what an earlier install of the app sent: the registration and one scales reading
    public static ProfileSetupData registerElsewhere(String email, String password) {
        ProfileSetupData profile = new ProfileSetupData();
        profile.Name = "Bob Ray";
        profile.Email = email;
        profile.Password = password;
        profile.Dob = new DateTime(1975, 2, 3, 0, 0);
        profile.Height = 1.8;
        profile.UserGender = Gender.Male;
        AppEngineHandler backend = new AppEngineHandler();
        // The reading below is filed under profile.UniqueKey as it stands after registerUser, and
        // callers take the returned profile's key to query the server.
        backend.registerUser(profile, "01-12-2026 10:00:00");
        // 82.5 is the weight and "after run" the comment that this test, and the graph and units
        // tests, expect to see later.
        WeightMeasurementData weight = new WeightMeasurementData("m1", "after run", new DateTime(2026, 12, 1, 8, 30), 0, 82.5, 55, 25.5, 20, 40, 3, 1800);
        backend.addNewMeasurement(Metrics.MajorType.Scales, weight, "01-12-2026 10:00:00", profile.UniqueKey, true);
        return profile;
    }

    @Test
    public void loginOnAFreshInstallBringsBackTheProfileAndMeasurements() {
        registerElsewhere("bob@example.com", "pass2");
        Activity setup = Ui.next(Ui.launch());
        Wizard.login(setup, "bob@example.com", "pass2");
        // Waiting for the summary page lets the login finish before local data is read.
        Ui.waitFor(() -> Ui.shown(setup, SummarySetupPage.class) != null);

        assertEquals("Bob Ray", UserProfileInterface.getLocalUserData().Name);
        // The range covers all of 2026, so the one reading of 1 December is the single match
        // expected.
        MeasurementData[] weights = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(
                new DateTime(2026, 1, 1, 0, 0), new DateTime(2027, 1, 1, 0, 0), true, Metrics.MajorType.Scales, -1);
        assertEquals(1, weights.length);
        assertEquals(82.5, ((WeightMeasurementData) weights[0]).Weight, 0.01);
        assertEquals("after run", weights[0].MeasurementComment);
    }
}
