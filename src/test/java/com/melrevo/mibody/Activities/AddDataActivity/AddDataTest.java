/*
 * Drives the Add data screen under Robolectric. It sets a date and a time through their popups,
 * enters a weight, a pulse and a waist measure through spinner popups, and reads each stored
 * record back from the measurement database. The helpers enter and added both depend on the screen
 * held in addData_m, so they can be used only after the test method has opened it. added looks for
 * exactly one record of a major type in the minute that starts at the chosen date and time. The
 * clickable images are collected once, and their positions 1, 2 and 3 are reused for every entry
 * and save.
 */
package com.melrevo.mibody.Activities.AddDataActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeTimePopup;
import com.melrevo.mibody.Controls.PopupView.MultiSpinnerPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AddDataTest extends BackendTest {
    /**
     * Set by the test method before enter is first called; enter searches this screen's decor view
     * for the labelled row.
     */
    private Activity addData_m;

    /**
     * Taps the labelled row, checks that its spinner popup opens at startsAt within 0.01, sets the
     * new value and confirms with Ok. For example, enter("Weight", 75.0, 60) fails unless the
     * weight spinner starts at 60.
     */
    private void enter(String row, double value, double startsAt) {
        Ui.tap(Ui.row(addData_m.getWindow().getDecorView(), row));
        MultiSpinnerPopup popup = Ui.popup(MultiSpinnerPopup.class);
        assertEquals(startsAt, popup.getValue(), 0.01);
        popup.setValue(value);
        Ui.press(popup, PopupView.ButtonType.Ok);
    }

    /**
     * Takes records of the given major type in the minute after the chosen time, and requires
     * exactly one. A record saved twice, or saved at another time, fails the length check.
     */
    private MeasurementData added(Metrics.MajorType type) {
        MeasurementData[] found = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(
                new DateTime(2026, 11, 20, 7, 45), new DateTime(2026, 11, 20, 7, 46), true, type, -1);
        assertEquals(1, found.length);
        return found[0];
    }

    @Test
    public void scalesHeartAndBodyValuesAreStoredAtTheChosenTime() {
        Activity main = signedIn();
        Ui.menu(main, "Add data");
        addData_m = Ui.next(main);
        // Keeps only images with click listeners, in tree order. After index 3 is tapped, a stored
        // record is expected, and indexes 1 and 2 are tapped before the Pulse and Waist rows are
        // used.
        List<View> icons = Ui.find(addData_m.getWindow().getDecorView(), ImageView.class).stream()
                .filter(View::hasOnClickListeners).collect(Collectors.toList());

        // The title of the first rounded box opens the date popup; only the day is taken from this
        // value.
        Ui.tap(Ui.find(addData_m.getWindow().getDecorView(), RoundedBoxView.class).get(0).getTitle());
        Ui.popup(ChangeDatePopup.class).setDate(new DateTime(2026, 11, 20, 0, 0));
        Ui.press(Ui.popup(ChangeDatePopup.class), PopupView.ButtonType.Ok);
        // The time label is found as the first clickable text matching two digits, a colon and two
        // digits. Any other format is not matched, and get() throws.
        Ui.tap(Ui.find(addData_m.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(label -> label.hasOnClickListeners() && label.getText().toString().matches("\\d\\d:\\d\\d")).findFirst().get());
        // The day in this value differs from the one set above, while added queries that earlier
        // day at this hour and minute.
        Ui.popup(ChangeTimePopup.class).setTime(new DateTime(2026, 1, 1, 7, 45));
        Ui.press(Ui.popup(ChangeTimePopup.class), PopupView.ButtonType.Ok);

        enter("Weight", 75.0, 60);
        Ui.tap(icons.get(3));
        // A weight entered on its own is stored with BodyFat as -1, as the next check requires.
        WeightMeasurementData weight = (WeightMeasurementData) added(Metrics.MajorType.Scales);
        assertEquals(75.0, weight.Weight, 0.01);
        assertEquals(-1, weight.BodyFat, 0.01);
        // Closes the popup that appears after saving, before the next entry is started.
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Ok);

        Ui.tap(icons.get(1));
        // The pulse spinner must start at 80 before 66 is chosen.
        enter("Pulse", 66, 80);
        Ui.tap(icons.get(3));
        assertEquals(66, ((BloodPressureData) added(Metrics.MajorType.Heart)).Bpm);
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Ok);

        Ui.tap(icons.get(2));
        Ui.tap(Ui.row(addData_m.getWindow().getDecorView(), "Waist"));
        // The value is in metres, so 0.82 is the 82 cm that the next comment refers to.
        Ui.popup(MultiSpinnerPopup.class).setValue(0.82);
        Ui.press(Ui.popup(MultiSpinnerPopup.class), PopupView.ButtonType.Ok);
        // the popup opens again on the centimetre just chosen
        Ui.tap(Ui.row(addData_m.getWindow().getDecorView(), "Waist"));
        assertEquals(0.82, Ui.popup(MultiSpinnerPopup.class).getValue(), 0.001);
        Ui.press(Ui.popup(MultiSpinnerPopup.class), PopupView.ButtonType.Ok);
        Ui.tap(icons.get(3));
        // A tolerance of 0.005 m allows half a centimetre of rounding in storage.
        assertEquals(0.82, ((BodyMeasurementData) added(Metrics.MajorType.Body)).WaistMeasurement, 0.005);
    }
}
