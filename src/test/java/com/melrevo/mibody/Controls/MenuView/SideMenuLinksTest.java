/*
 * Picks the compatible devices and help entries from a signed-in user's side menu and checks the
 * web page intents they start.
 */
package com.melrevo.mibody.Controls.MenuView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenuLinksTest extends BackendTest {
    @Test
    public void compatibleDevicesAndHelpOpenTheirPages() {
        Activity main = signedIn();
        Ui.menu(main, "Compatible devices");
        // getNextStartedActivity hands back the oldest intent not yet taken, so the help check
        // below gets the second intent, not this one.
        Intent devices = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, devices.getAction());
        assertEquals("http://www.devices.example/compatible.html", devices.getDataString());
        Ui.menu(main, "Help");
        assertEquals("http://support.example/help", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
