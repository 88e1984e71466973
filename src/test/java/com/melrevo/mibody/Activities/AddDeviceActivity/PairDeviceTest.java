/*
 * Pairs a simulated Bluetooth scale from the Add device screen, then checks the stored device list
 * and the commands the app wrote to the scale. The three static helpers are shared with other
 * tests. mainMenuWithBluetooth prepares the shadows and a signed-in user. pair walks the screen
 * until the device's image appears. reading keeps a device advertising until a newer measurement
 * is stored. Each wait calls advertise on every poll, so the app receives repeated advertisements
 * rather than relying on a single one.
 */
package com.melrevo.mibody.Activities.AddDeviceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.ImageView;

import com.melrevo.mibody.Activities.SetupUserActivity.SyncTest;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Activities.SetupUserActivity.LoginTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.PopupView.SelectUserPopup;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import device.TranstekScale;

@RunWith(RobolectricTestRunner.class)
public class PairDeviceTest extends BackendTest {
    // a signed-in user with Bluetooth on and the location permission that scanning needs
    public static Activity mainMenuWithBluetooth() {
        // The adapter is enabled and coarse location is granted through Robolectric shadows before
        // sign-in, so both are in place when the menu screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The account is created through LoginTest's helper and then logged into with the same
        // email and password.
        LoginTest.registerElsewhere("bob@example.com", "pass2");
        return SyncTest.loginToMainMenu("bob@example.com", "pass2");
    }

    // pairs the device from the Add device screen, choosing the user slot
    public static Activity pair(Activity main, device.Device scale, String slot) {
        Ui.menu(main, "Add device");
        Activity addDevice = Ui.next(main);
        // Advertising is repeated on every poll until the user-selection popup opens, so the popup
        // does not have to follow the first advertisement.
        Ui.waitFor(() -> {
            scale.advertise();
            return Ui.popup(SelectUserPopup.class) != null;
        });
        // The user slot row is picked by its label, for example "User 2", and then confirmed with
        // Ok.
        Ui.tap(Ui.row(Ui.popup(SelectUserPopup.class), slot));
        Ui.press(Ui.popup(SelectUserPopup.class), PopupView.ButtonType.Ok);
        // Pairing counts as finished once an image on the screen is tagged with this fixed
        // address. pair therefore only completes for devices created with that address.
        Ui.waitFor(() -> Ui.find(addDevice.getWindow().getDecorView(), ImageView.class).stream()
                .anyMatch(image -> "00:11:22:33:44:55".equals(image.getTag())));
        return addDevice;
    }

    // the device advertises until the app has read its reading and stored it as the latest
    public static MeasurementData reading(device.Device device, Metrics.MajorType major, int minor) {
        // Read first, so that a reading already in the store does not end the wait.
        MeasurementData before = DataInterface.getInstance().getLastMeasurementOfType(major, minor);
        Ui.waitFor(() -> {
            device.advertise();
            MeasurementData last = DataInterface.getInstance().getLastMeasurementOfType(major, minor);
            // Ends when a record exists and, if there was an earlier one, the new record is dated
            // later. A new reading with the same time as the old one keeps the loop waiting.
            return last != null && (before == null || last.MeasurementDateTime.isAfter(before.MeasurementDateTime));
        });
        return DataInterface.getInstance().getLastMeasurementOfType(major, minor);
    }

    @Test
    public void aTranstekScaleIsPairedStoredAndShown() throws Exception {
        Activity main = mainMenuWithBluetooth();
        TranstekScale scale = new TranstekScale("00:11:22:33:44:55", "203B2");
        Activity addDevice = pair(main, scale, "User 2");

        assertTrue(scale.paired());
        // The paired-device file is kept per user, named with the local user's prefix.
        File stored = new File(addDevice.getFilesDir(), UserProfileInterface.getLocalUserData().getUserPrefix() + "bleDevices.txt");
        String devices = new String(Files.readAllBytes(stored.toPath()));
        assertTrue(devices, devices.contains("00:11:22:33:44:55"));
        // The saved line ends with ",2", the slot chosen as "User 2".
        assertTrue(devices, devices.trim().endsWith(",2"));
        // broadcast id, bind user 2, user info, time, disconnect
        assertEquals(Arrays.asList("21", "0302", "51DF02", "02", "22"), scale.written().stream()
                .map(w -> w.substring(0, w.startsWith("03") ? 4 : w.startsWith("51") ? 6 : 2)).collect(Collectors.toList()));
    }
}
