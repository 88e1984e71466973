/*
 * Lets the user export either all stored measurements or only those within a date range, then
 * writes them to a CSV file in the public Downloads folder and offers that file to a send chooser.
 * The choice between all and range, and the range bounds themselves, live in AppSettings. Every
 * menu handler writes to those settings and then calls updateControls, which reads them back into
 * the buttons. The export button first asks for write-storage permission. Only when it is granted
 * does exportUserData run: it writes a header, then has writeMetricData append one section per
 * major type to the same open stream.
 */
package com.melrevo.mibody.Activities.ExportActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.PopupView.PopupViewButton;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.RecordFormatters;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.IHandler;
import com.melrevo.mibody.Utils.Range;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ExportActivity extends BaseActivity
{
    private PopupViewButton exportButton_m;

    /**
     * These two buttons work as a pair of checkboxes that show a single boolean setting, so
     * neither one keeps a selection state of its own.
     */
    private MenuViewButton exportAllButton_m;
    private MenuViewButton exportRangeButton_m;
    private MenuViewButton exportRangeStartButton_m;
    private MenuViewButton exportRangeEndButton_m;

    /**
     * Builds the title bar, the four option buttons and the bottom export button. The final
     * updateControls call is needed so the first display matches the stored settings and not the
     * buttons' default state.
     */
    @Override
    protected void onLayout(ViewGroup parent)
    {
        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);
        titleBarShowTitle(getString(R.string.export_data), false);

        addCommonMenuItems();

        MenuView menuView = new MenuView(this);
        parent.addView(menuView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final AppSettings settings = AppSettings.getInstance();

        int group = 3;

        exportAllButton_m = new MenuViewButton(this, group, true);
        exportAllButton_m.setLabelText(getString(R.string.export_all));
        menuView.addButton(exportAllButton_m);
        exportAllButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                // Storing the flag and then refreshing flips both checkboxes together, because
                // updateControls derives the range checkbox as the inverse of this flag.
                settings.setExportAll(true);
                updateControls();
            }
        });

        exportRangeButton_m = new MenuViewButton(this, group, true);
        exportRangeButton_m.setLabelText(getString(R.string.export_range));
        menuView.addButton(exportRangeButton_m);
        exportRangeButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                settings.setExportAll(false);
                updateControls();
            }
        });

        exportRangeStartButton_m = new MenuViewButton(this, group, false, true, true, false);
        exportRangeStartButton_m.setLabelText(getString(R.string.export_start_date));
        menuView.addButton(exportRangeStartButton_m);
        // Captured here because inside the anonymous listeners below, this refers to the listener
        // and not to the activity.
        final Activity activity = this;
        exportRangeStartButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                final ChangeDatePopup datePopup = new ChangeDatePopup(activity, false);
                // The popup opens at the current lower bound, so pressing OK without a change
                // stores the same range again.
                datePopup.setDate(settings.getExportRange().getLower());
                datePopup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView sender, PopupView.ButtonType button)
                    {
                        if (button == PopupView.ButtonType.Ok)
                        {
                            // Only the lower bound is replaced. The upper bound is read from
                            // settings when the popup closes, so an end date chosen in the
                            // meantime is kept.
                            Range<DateTime> range = new Range<>(datePopup.getDate(), settings.getExportRange().getUpper());
                            settings.setExportRange(range);
                            updateControls();
                        }
                    }
                });
                datePopup.showPopup(.5f);
            }
        });

        exportRangeEndButton_m = new MenuViewButton(this, group, false, true, true, false);
        exportRangeEndButton_m.setLabelText(getString(R.string.export_end_date));
        menuView.addButton(exportRangeEndButton_m);
        exportRangeEndButton_m.setOnButtonPressedListener(new MenuViewButton.OnEventListener()
        {
            @Override
            public void onEvent(MenuViewButton button)
            {
                final ChangeDatePopup datePopup = new ChangeDatePopup(activity, false);
                datePopup.setDate(settings.getExportRange().getUpper());
                datePopup.setPopupListener(new PopupView.PopupListener()
                {
                    @Override
                    public void onClose(PopupView sender, PopupView.ButtonType button)
                    {
                        if (button == PopupView.ButtonType.Ok)
                        {
                            // Mirrors the start-date handler: only the upper bound is replaced,
                            // and the stored lower bound is kept.
                            Range<DateTime> range = new Range<>(settings.getExportRange().getLower(), datePopup.getDate());
                            settings.setExportRange(range);
                            updateControls();
                        }
                    }
                });
                datePopup.showPopup(.5f);
            }
        });

        exportButton_m = new PopupViewButton(this);
        exportButton_m.setText(getString(R.string.export_data));
        exportButton_m.setBackgroundColor(Colours.miBodyLightGrey);
        float scale = UIScale.getScale();
        // Height and margins are multiples of UIScale.getScale(). For example, a scale of 12 gives
        // a 120 px tall button with 120 px side margins and a 72 px gap above the bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(scale * 10));
        params.leftMargin = (int)(scale * 10);
        params.rightMargin = (int)(scale * 10);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int)(scale * 6);
        parent.addView(exportButton_m, params);
        exportButton_m.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result arrives asynchronously in the handler. Export runs only when granted
                // is true, and a denial does nothing further here.
                checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.permission_request_reason_export, //reason
                        new IHandler<Boolean>()
                        {
                            @Override
                            public void handle(Boolean granted)
                            {
                                if (granted) exportUserData();
                            }
                        });
            }
        });

        updateControls();
    }

    /**
     * Rebuilds the button state entirely from AppSettings, so exactly one of the all/range
     * checkboxes is ever checked. Both range dates are shown in the short locale date format
     * whichever mode is active.
     */
    private void updateControls()
    {
        AppSettings settings = AppSettings.getInstance();

        exportAllButton_m.setCheckBoxChecked(settings.getExportAll());
        exportRangeButton_m.setCheckBoxChecked(!settings.getExportAll());
        exportRangeStartButton_m.setValueText(DateTimeFormat.shortDate().print(settings.getExportRange().getLower()));
        exportRangeEndButton_m.setValueText(DateTimeFormat.shortDate().print(settings.getExportRange().getUpper()));
    }

    /**
     * Produces a file that starts with the user's name, a line describing the chosen scope and a
     * blank line, followed by one section per major type. It then attaches the file to a send
     * intent.
     */
    private void exportUserData()
    {
        try
        {
            File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The name is fixed, so each export replaces the previous Data.csv in the same folder.
            File file = new File(downloadsFolder, "Data.csv");

            // Creates Downloads if it is absent. If the stream below still cannot be opened, the
            // resulting IOException lands in the outer catch and shows the failure toast.
            downloadsFolder.mkdir();
            // Create a FileOutputStream for our data
            FileOutputStream fos = new FileOutputStream(file);

            String line = UserProfileInterface.getLocalUserData().Name + "\n";
            fos.write(line.getBytes());

            AppSettings settings = AppSettings.getInstance();

            Range<DateTime> dates = settings.getExportRange();

            // In all mode the stored range is swapped for a fixed, very wide range, so the same
            // date-bounded query in writeMetricData returns every record. In range mode the header
            // repeats the two bounds in short date format.
            if(settings.getExportAll())
            {
                line = getString(R.string.export_all) + "\n";
                fos.write(line.getBytes());
                dates = new Range<>(new DateTime(1900, 1, 1, 0, 0), new DateTime(2050, 1, 1, 0, 0));
            }
            else
            {
                line = getString(R.string.export_range) + " " + DateTimeFormat.shortDate().print(dates.getLower()) + " - " + DateTimeFormat.shortDate().print(dates.getUpper()) + "\n";
                fos.write(line.getBytes());
            }

            // The blank line separates the header from the first metric section.
            line = "\n";
            fos.write(line.getBytes());

            // Sections are written in the order Scales, Heart, Body. Each call catches its own
            // IOException, so a failed section is logged and the following sections are still
            // attempted.
            writeMetricData(Metrics.MajorType.Scales, fos, dates);
            writeMetricData(Metrics.MajorType.Heart, fos, dates);
            writeMetricData(Metrics.MajorType.Body, fos, dates);

            // The stream is closed before the file is shared, so the receiving app sees the
            // complete contents.
            fos.close();

            // The message/rfc822 type limits the chooser to apps that handle mail. The file is
            // attached as a FileProvider content URI, and the authority string must match the
            // provider declared in the app manifest.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Set type to "email"
            emailIntent.setType("message/rfc822");

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.salter) + " MiBody " + getString(R.string.export_data));
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.melrevo.mibody.provider", file));
            try
            {
                // the user can choose the email client
                startActivity(Intent.createChooser(emailIntent, getString(R.string.export_data)));
            }
            catch (ActivityNotFoundException ex)
            {
                // Reached when no installed app can handle the send intent. The file has already
                // been written at this point and stays in Downloads.
                Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException | NoSuchFieldError e)
        {
            // Covers failures in this method itself, such as opening the file or writing the
            // header. Section write errors are caught inside writeMetricData and never reach here.
            Log.e("", "Error exporting user data file " + e.getMessage());
            Toast.makeText(getApplicationContext(), "The data could not be exported.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one CSV section: a title line, then a header row starting with the date column
     * followed by one column per minor index from 1 to numMetrics-1, then one row per record, then
     * a blank line. With numMetrics 4, the header has Date plus three names, with commas after
     * indices 1 and 2 and a newline after index 3.
     */
    private void writeMetricData(Metrics.MajorType majorType, FileOutputStream fos, Range<DateTime> dateRange)
    {
        int numMetrics = Metrics.getNumMetricsInType(majorType);

        try
        {
            String line = MetricTypeFormatters.getNameStringForMetric(this, majorType) + "\n";
            fos.write(line.getBytes());

            line = getString(R.string.date) + ",";
            fos.write(line.getBytes());

            for(int i = 1; i < numMetrics; ++i)
            {
                line = MetricTypeFormatters.getNameStringForMetric(this, majorType, i, false);

                fos.write(line.getBytes());

                if(i < numMetrics - 1)
                    fos.write(",".getBytes());
                else
                    fos.write("\n".getBytes());
            }

            MeasurementData[] recordsArray;
            // The records are fetched between the two range bounds for this major type. In all
            // mode those bounds are the wide fixed range set by the caller.
            recordsArray = DataInterface.getInstance().getMeasurementsBetweenStartDateTime(dateRange.getLower(), dateRange.getUpper(), true, majorType, -1);

            for(MeasurementData record : recordsArray)
            {
                // Quoted like the values, as the date itself holds commas.
                line = "\"" + DateTimeFormat.mediumDateTime().print(record.MeasurementDateTime) + "\",";
                fos.write(line.getBytes());

                for(int i = 1; i < numMetrics; ++i)
                {
                    // The loop uses the same indices 1 to numMetrics-1 as the header, so each
                    // value sits under its own column name.
                    double thisValue = RecordFormatters.getValueFromRecord(majorType, i, record);

                    // -1 marks a missing value
                    if(thisValue != -1.0)
                    {
                        // Formatted values are quoted so that any comma in the text cannot split a
                        // column. A missing value is written unquoted as a single dash.
                        String str = ValueFormatters.getStringForMetricValue(this, majorType, i, thisValue, true);
                        fos.write(("\""+str+"\"").getBytes());
                    }
                    else
                        fos.write("-".getBytes());

                    // The comma is written only between columns, and the row's newline is written
                    // after the loop.
                    if(i < numMetrics-1)
                        fos.write(",".getBytes());
                }

                fos.write("\n".getBytes());
            }

            // The trailing blank line separates this section from the next one.
            line = "\n";
            fos.write(line.getBytes());
        }
        catch (IOException e)
        {
            // The error is only logged, with no toast, so exportUserData goes on to the next
            // section and still shares the file.
            Log.e("", "Error exporting user data file " + e.getMessage());
        }
    }
}
