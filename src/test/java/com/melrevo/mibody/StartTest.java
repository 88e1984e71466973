/*
 * With no profile stored, creating the main menu activity must start the setup wizard next.
 * Robolectric records the started intent instead of launching it, and the test compares the
 * intent's class name with SetupUserActivity. Unlike the other tests here, this class does not
 * extend BackendTest.
 */
package com.melrevo.mibody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.Activities.SetupUserActivity.SetupUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startWithNoProfileOpensSetupWizard() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // getNextStartedActivity gives null if the activity started nothing, and the next line
        // would then throw NullPointerException instead of failing the assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupUserActivity.class.getName(), next.getComponent().getClassName());
    }
}
