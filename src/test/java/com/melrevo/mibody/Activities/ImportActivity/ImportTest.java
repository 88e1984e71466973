/*
 * Builds a database in the older app's layout, imports one member's records from it through
 * Settings and Import data, and checks the imported count and values. table writes CREATE TABLE
 * statements with placeholder column names, naming only the positions that the inserts need.
 * lifeSenseDatabase fills the member, weight and blood-pressure tables before sign-in. The member
 * is chosen on the import screen by email, and its member id links the readings to it.
 */
package com.melrevo.mibody.Activities.ImportActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.PopupView.PopupViewButton;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportTest extends BackendTest {
    // columns c0, c1, ... with the given ones named, as the older app's tables are read by position
    static String table(String name, int columns, int... named) {
        // named[0] is the position of memberId and named[1] the position of email, so named needs
        // at least two values. A value of -1 matches no position. For example,
        // table("LMemberInfo", 18, 17, 5) gives c0 to c4, email, c6 to c16, then memberId.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
        for (int i = 0; i < columns; i++)
            sql.append(i == 0 ? "" : ", ").append(i == named[0] ? "memberId" : i == named[1] ? "email" : "c" + i);
        return sql.append(")").toString();
    }

    // the older app's database, with one member and their readings
    static void lifeSenseDatabase() {
        // The file is placed under the app's database path, with the name the older app used.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("LifeSense.db"), null);
        db.execSQL(table("LMemberInfo", 18, 17, 5));
        // Only the id and email are filled; every other member column stays null.
        db.execSQL("INSERT INTO LMemberInfo (memberId, email) VALUES (?, ?)", new Object[] { "M7", "old@example.com" });
        db.execSQL(table("LWeightInfo", 27, 1, -1));
        // Two weights for the same member, one with an empty-string comment in c2 and one with a
        // null comment. Both must come out as an empty comment.
        for (Object[] weight : new Object[][] { { "M7", "w1", "", "2015-03-04 07:10:00", 80.2, 24.5, 55.0, 21.0, 40.0 }, { "M7", "w2", null, "2015-03-11 07:05:00", 79.4, 24.3, 55.2, 20.8, 40.1 } })
            db.execSQL("INSERT INTO LWeightInfo (memberId, c15, c2, c3, c16, c0, c23, c26, c22) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", weight);
        db.execSQL(table("LBloodPressureInfo", 17, 1, -1));
        // One pressure reading with the comment "calm" and 64 in c10, which the import reads as
        // the pulse.
        db.execSQL("INSERT INTO LBloodPressureInfo (memberId, c0, c2, c3, c16, c8, c10) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { "M7", "b1", "calm", "2015-03-05 20:00:00", 16.0, 10.5, 64 });
        db.close();
    }

    @Test
    public void theChosenEmailsRecordsAreImportedAndCounted() {
        lifeSenseDatabase();
        Activity main = signedIn();
        Ui.menu(main, "Settings");
        Activity settings = Ui.next(main);
        Ui.menu(settings, "Import data");
        Activity importScreen = Ui.next(settings);
        Ui.tap(Ui.row(importScreen.getWindow().getDecorView(), "old@example.com"));
        Ui.tap(Ui.shown(importScreen, PopupViewButton.class));
        // Polls the result popup until it reports 3: two weights and one pressure reading.
        Ui.waitFor(() -> Ui.text(Ui.popup(PopupView.class)).contains("Records imported: 3"));

        // The year-long window covers every imported reading.
        MeasurementData[] weights = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(
                new DateTime(2015, 1, 1, 0, 0), new DateTime(2016, 1, 1, 0, 0), true, Metrics.MajorType.Scales, -1);
        assertEquals(2, weights.length);
        // The weights are summed, so the check holds whichever order the two records come back in.
        assertEquals(80.2 + 79.4, ((WeightMeasurementData) weights[0]).Weight + ((WeightMeasurementData) weights[1]).Weight, 0.01);
        // a reading with no comment keeps none
        assertEquals("", weights[0].MeasurementComment + weights[1].MeasurementComment);
        BloodPressureData pressure = (BloodPressureData) DataInterface.getInstance().getMeasurementsBetweenStartDateTime(
                new DateTime(2015, 1, 1, 0, 0), new DateTime(2016, 1, 1, 0, 0), true, Metrics.MajorType.Heart, -1)[0];
        assertEquals(64, pressure.Bpm);
        assertEquals("calm", pressure.MeasurementComment);
    }
}
