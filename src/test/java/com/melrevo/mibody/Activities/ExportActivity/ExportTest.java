/*
 * Exports all records to Data.csv in the Download folder, checks the file's layout, and checks the
 * share chooser that is started afterwards. The first line holds the user's name. The scales
 * section begins with a Scales line followed by a header starting with "Date,". fields compares
 * column counts so that values are shown to line up under the header.
 */
package com.melrevo.mibody.Activities.ExportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupViewButton;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends BackendTest {
    // fields of a CSV line, a quoted field keeping its commas
    static int fields(String line) {
        // Each quoted field is replaced by x first, so commas inside quotes are not counted, and a
        // limit of -1 keeps trailing empty fields. For example, a,"b,c", becomes a,x, and gives 3.
        return line.replaceAll("\"[^\"]*\"", "x").split(",", -1).length;
    }

    @Test
    public void allRecordsAreWrittenToDownloadAndShared() throws Exception {
        // The write permission is granted before the export runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, Download is a folder of the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Activity main = signedIn();
        Ui.menu(main, "Export data");
        Activity export = Ui.next(main);
        Ui.tap(Ui.row(export.getWindow().getDecorView(), "All records"));
        // The first popup button shown starts the export of the selected range.
        Ui.tap(Ui.shown(export, PopupViewButton.class));

        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Data.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("Bob Ray", lines.get(0));
        // If there is no Scales line, indexOf gives -1, header becomes 0, and the next check reads
        // the name line and fails.
        int header = lines.indexOf("Scales") + 1;
        assertTrue(lines.get(header), lines.get(header).startsWith("Date,"));
        String row = lines.get(header + 1);
        // 82.5 is the signed-in user's weight, the same value the home icon shows.
        assertTrue(row, row.contains("82.5"));
        // The row must have as many fields as the header, quoted fields counted once.
        assertEquals(fields(lines.get(header)), fields(row));

        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that intent's stream extra is the file's URI.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's content provider authority rather than as a plain
        // file path.
        assertEquals("com.melrevo.mibody.provider", shared.getAuthority());
        assertTrue(shared.toString(), shared.getPath().endsWith("Data.csv"));
    }
}
