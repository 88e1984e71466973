/*
 * Puts one scales reading, two heart readings on consecutive days and one body reading straight
 * into the store, then opens the table screen for three metrics in turn. Each table is reached
 * through the goals screen and its title-bar Table button. On the scales table, typing a comment
 * into the edit field must reach the store. On the heart table, deleting a day with a long press
 * and Yes must remove a record and its day panel. On the body table, a drawn value is checked.
 * Each part returns to the main menu with Ui.home, because table() starts from the main menu
 * activity.
 */
package com.melrevo.mibody.Controls.TableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Activities.GoalsActivity.GoalsTest;
import com.melrevo.mibody.Activities.Screens;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TablesTest extends BackendTest {
    /**
     * Chains GoalsTest.open and Screens.titleButton, and returns the activity that the Table
     * button leads to; the test passes it the main menu activity each time.
     */
    static Activity table(Activity main, Metrics.MajorType major, int minor) {
        return Screens.titleButton(GoalsTest.open(main, major, minor), BaseActivity.TitleBarButtonType.Table);
    }

    /**
     * Ui.find walks the window's view tree depth-first, parent before children, so get(0) is the
     * first panel in tree order.
     */
    static List<MetricTablePanel> days(Activity table) {
        return Ui.find(table.getWindow().getDecorView(), MetricTablePanel.class);
    }

    @Test
    public void tablesShowRecordsByDayAndStoreCommentsAndDeletions() {
        Activity main = signedIn();
        DataInterface data = DataInterface.getInstance();
        // The records go into DataInterface before any table screen is created, so each table
        // reads them when it opens.
        data.insertDataForType(Metrics.MajorType.Scales, new WeightMeasurementData(null, "", new DateTime(2026, 12, 3, 7, 0), 0, 81.0, 55, 25, 20, 40, 3, 1800));
        data.insertDataForType(Metrics.MajorType.Heart, new BloodPressureData(null, "", new DateTime(2026, 12, 3, 7, 0), 0, 16.0, 10.7, 70));
        data.insertDataForType(Metrics.MajorType.Heart, new BloodPressureData(null, "", new DateTime(2026, 12, 4, 7, 0), 0, 16.5, 11.0, 74));
        data.insertDataForType(Metrics.MajorType.Body, new BodyMeasurementData(null, "", new DateTime(2026, 12, 3, 7, 0), 0, 0.4, 0.3, 1.0, 0.82, 1.0, 0.6, 0.4));

        Activity scales = table(main, Metrics.MajorType.Scales, Metrics.getMinorIndex(Metrics.MinorScalesType.Weight));
        assertEquals(2, days(scales).size());
        MetricTablePanel day = days(scales).get(0);
        TableView view = Ui.shown(scales, TableView.class);
        // Touches 2 px in from the TableView's right edge and 10 px above the first day panel's
        // bottom; translationY gives that panel's offset inside the view, and an EditText must
        // exist in the view afterwards.
        Ui.touch(view, view.getWidth() - 2, day.getTranslationY() + day.getHeight() - 10);
        Ui.find(view, EditText.class).get(0).setText("after a run");
        WeightMeasurementData commented = (WeightMeasurementData) day.getFragments().get(0).getRecord();
        // The record is read back from the store by its timestamp, so this checks that setText
        // alone saved the comment, not just that the field shows it.
        assertEquals("after a run", data.getMeasurementClosestToTimestamp(commented.MeasurementDateTime, Metrics.MajorType.Scales, -1).MeasurementComment);
        main = Ui.home(scales);

        // The records were stored under Heart, but this table is opened through HeartGroup with
        // its Rate minor.
        Activity heart = table(main, Metrics.MajorType.HeartGroup, Metrics.getMinorIndex(Metrics.MinorHeartGroupType.Rate));
        assertEquals(2, days(heart).size());
        day = days(heart).get(0);
        view = Ui.shown(heart, TableView.class);
        // After the long press, Yes is tapped on the last PopupView found under the current top
        // view; one of the two heart records must remain in a range that spans both days.
        Ui.longPress(view, view.getWidth() / 2f, day.getTranslationY() + day.getHeight() - 10);
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.Yes);
        assertEquals(1, data.getMeasurementsBetweenStartDateTime(new DateTime(2026, 12, 1, 0, 0), new DateTime(2026, 12, 5, 0, 0), true, Metrics.MajorType.Heart, -1).length);
        assertEquals(1, days(heart).size());
        main = Ui.home(heart);

        Activity body = table(main, Metrics.MajorType.Body, Metrics.getMinorIndex(Metrics.MinorBodyMeasureType.Waist));
        assertEquals(1, days(body).size());
        // The drawn text is also the failure message, so a failed check shows what the panel drew;
        // contains() matches "82" anywhere in that text.
        assertTrue(Ui.drawn(days(body).get(0)), Ui.drawn(days(body).get(0)).contains("82"));
    }
}
