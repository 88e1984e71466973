/*
 * Keeps app-wide screen preferences in a single instance that is saved to a private app file with
 * Java serialization. `createInstance` must be called before anything else: it stores the context
 * and reads the file. If reading fails with an IO or class-not-found error, including when no file
 * exists yet, it falls back to a new default instance. `getInstance` returns that object, and
 * `saveInstance` writes it back using the stored context. Most per-metric maps are keyed by
 * `Metrics.getTokenForMetric`. Graph bounds use a separate key built from the major index and a
 * heart flag, and sit in a wrapper because `RectF` is not serializable.
 */
package com.melrevo.mibody.AppSettings;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.Range;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.joda.time.DateTime;

public class AppSettings implements Serializable {

    // Static data
    //

    private static AppSettings appSettings_m;
    /**
     * Kept so `saveInstance` can write the file later without being passed a context.
     */
    private static Context context_m;
    private static String fileName_m = "AppSettings" + ".config";

    /**
     * Wraps a `RectF` so it can go into the serialized map. Its custom hooks write the four edges
     * as floats in the order left, top, right, bottom, and `readObject` must read them back in
     * that same order.
     */
    private static class SerialisableRectF implements Serializable
    {
        private RectF _rect;

        public SerialisableRectF() {
            _rect = new RectF();
        }

        /**
         * Stores the caller's rect by reference, so later changes to that rect show up in the
         * saved bounds.
         */
        public SerialisableRectF(RectF rect) {
            _rect = rect;
        }

        public RectF getRect() {
            return _rect;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeFloat(_rect.left);
            out.writeFloat(_rect.top);
            out.writeFloat(_rect.right);
            out.writeFloat(_rect.bottom);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            float left = in.readFloat();
            float top = in.readFloat();
            float right = in.readFloat();
            float bottom = in.readFloat();
            _rect = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Only the first call loads anything; later calls are ignored, including the context they
     * pass. The method is synchronized so two concurrent first calls cannot both load.
     */
    public static synchronized void createInstance(Context context) {
        if (appSettings_m == null) {
            AppSettings.context_m = context;
            deserialise(context);
        }
    }

    /**
     * Returns null until `createInstance` has run.
     */
    public static synchronized AppSettings getInstance() {
        return appSettings_m;
    }

    /**
     * Does nothing before `createInstance`, since there is then neither an instance nor a stored
     * context.
     */
    public static synchronized void saveInstance() {
        if (appSettings_m != null)
            serialise(context_m);
    }

    /**
     * A missing file raises `FileNotFoundException`, which is an `IOException`, so a first run
     * ends up with the defaults from the private constructor. Both streams are closed in `finally`
     * even when the read throws.
     */
    static void deserialise(Context context) {
        try {
            FileInputStream fis = context.openFileInput(fileName_m);
            try {
                ObjectInputStream objectIn = new ObjectInputStream(fis);
                appSettings_m = (AppSettings) objectIn.readObject();
                objectIn.close();
            } finally {
                fis.close();
            }

        } catch (IOException e) {
            Log.d("AppSettings", e.toString());
            appSettings_m = new AppSettings();
        } catch (ClassNotFoundException e) {
            Log.d("AppSettings", e.toString());
            appSettings_m = new AppSettings();
        }
    }

    /**
     * Failures are only logged, so callers cannot tell whether the write succeeded. `MODE_PRIVATE`
     * replaces any existing file.
     */
    public static void serialise(Context context) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName_m, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOut= new ObjectOutputStream(fos);
                objectOut.writeObject(getInstance());
                objectOut.close();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            Log.d("AppSettings", e.toString());
        }
    }

    // Member data
    //

    private LinkedList<IconSettings> dockViewIcons_m;     // The currently enabled icons and their settings on the dock view
    private int activePageIndex_m;                // The page # active on the screen
    private Metrics.MinorScalesType scalesMetric_m;        // The scales metric currently being viewed
    private Metrics.MinorHeartGroupType heartGroupMetric_m;  // The heart group metric currently being viewed
    private Metrics.MinorBodyMeasureType bodyMetric_m;        // The body measure metric currently being viewed

    private Metrics.MajorType addDataSelectedMetric_m;  // The previously selected Metric on the add data screen
    private DateTime addDataDate_m;                     // The previously selected date on the add data screen
    private Map<Integer, Float> addDataValues_m;               // Key=Metric, Value=Value

    private Map<Integer, Object> analyseAllMetrics_m;          // Key=Metric, Value=Not used
    private Map<Integer, DateTime> totalChangeDates_m;         // Key=Metric, Value=Effective date of the total change for that metric

    private Map<Integer, SerialisableRectF> graphSpans_m;      // Key=Major index * 10 + flag, Value=Stored graph spans

    /**
     * Stays null until `getExportRange` first fills it in.
     */
    private Range<DateTime> exportRange_m;
    private boolean exportAll_m;

    /**
     * Returns the live list, so callers edit the dock icons in place and the changes are written
     * on the next save.
     */
    public LinkedList<IconSettings> getDocViewIcons() {
        return dockViewIcons_m;
    }

    public int getActivePageIndex() {
        return activePageIndex_m;
    }

    public void setActivePageIndex(int activePageIndex) {
        this.activePageIndex_m = activePageIndex;
    }

    public Metrics.MinorScalesType getScalesMetric() {
        return scalesMetric_m;
    }

    public void setScalesMetric(Metrics.MinorScalesType scalesMetric) {
        this.scalesMetric_m = scalesMetric;
    }

    public Metrics.MinorHeartGroupType getHeartGroupMetric() {
        return heartGroupMetric_m;
    }

    public void setHeartGroupMetric(Metrics.MinorHeartGroupType heartGroupMetric) {
        this.heartGroupMetric_m = heartGroupMetric;
    }

    public Metrics.MinorBodyMeasureType getBodyMetric() {
        return bodyMetric_m;
    }

    public void setBodyMetric(Metrics.MinorBodyMeasureType bodyMetric) {
        this.bodyMetric_m = bodyMetric;
    }

    public Metrics.MajorType getAddDataSelectedMetric() {
        return addDataSelectedMetric_m;
    }

    public void setAddDataSelectedMetric(Metrics.MajorType metric) {
        addDataSelectedMetric_m = metric;
    }

    public DateTime getAddDataDate() {
        return addDataDate_m;
    }

    public void setAddDataDate(DateTime date) {
        addDataDate_m = date;
    }

    public float getAddDataValueForMetric(Metrics.MajorType major, int minor) {
        int metric = Metrics.getTokenForMetric(major, minor);
        // A metric never set reads as -1, the value stored for a missing measurement.
        return addDataValues_m.containsKey(metric) ? addDataValues_m.get(metric) : -1;
    }

    /**
     * Replaces any earlier value for the same major/minor token.
     */
    public void setAddDataValueForMetric(Metrics.MajorType major, int minor, float value) {
        int metric = Metrics.getTokenForMetric(major, minor);
        addDataValues_m.put(metric, value);
    }

    public Map<Integer, Object> getAnalyseAllMetrics() {
        return analyseAllMetrics_m;
    }

    /**
     * A metric counts as enabled when its key is present; the stored value is always null and
     * never read.
     */
    public boolean getAnalyseAllMetricEnabled(Metrics.MajorType major, int minor) {
        int metric = Metrics.getTokenForMetric(major, minor);
        return analyseAllMetrics_m.containsKey(metric);
    }

    /**
     * Changes the map only when the state actually differs, so enabling twice or disabling an
     * absent metric does nothing.
     */
    public void setAnalyseAllMetricEnabled(Metrics.MajorType major, int minor, boolean value) {
        int metric = Metrics.getTokenForMetric(major, minor);

        if (analyseAllMetrics_m.containsKey(metric) != value) {
            if (value)
                analyseAllMetrics_m.put(metric, null);
            else
                analyseAllMetrics_m.remove(metric);
        }
    }

    /**
     * Returns null when no date was stored for this metric.
     */
    public DateTime getTotalChangeDateForMajor(Metrics.MajorType major, int minor) {
        int metric = Metrics.getTokenForMetric(major, minor);
        return totalChangeDates_m.get(metric);
    }

    /**
     * Passing null removes the entry, so the getter returns null again.
     */
    public void setTotalChangeDateForMajor(Metrics.MajorType major, int minor, DateTime date) {
        int metric= Metrics.getTokenForMetric(major, minor);

        if (date == null)
            totalChangeDates_m.remove(metric);
        else
            totalChangeDates_m.put(metric, date);
    }

    /**
     * The key is the major index times ten plus one for heart. For example, index 2 with `heart`
     * true gives key 21. The stored `RectF` itself is returned, so changing it changes the saved
     * bounds. Returns null when no bounds were ever set.
     */
    public RectF getGraphBoundsForMetric(Metrics.MajorType major, boolean heart) {
        int metric = Metrics.getMajorIndex(major) * 10 + (heart ? 1 : 0);
        return graphSpans_m.containsKey(metric) ? graphSpans_m.get(metric).getRect() : null;
    }

    /**
     * Uses the same key formula as the getter and replaces any earlier bounds under that key.
     */
    public void setGraphBoundsForMetric(Metrics.MajorType major, boolean heart, RectF rect) {
        int metric = Metrics.getMajorIndex(major) * 10 + (heart ? 1 : 0);
        graphSpans_m.put(metric, new SerialisableRectF(rect));
    }

    public boolean getExportAll() {
        return exportAll_m;
    }
    public void setExportAll(boolean all) { exportAll_m = all; }

    /**
     * On first use, creates a range from a fixed start to the current time. Because the range is
     * then stored, its end stays at that moment rather than moving forward.
     */
    public Range<DateTime> getExportRange() {
        if (exportRange_m == null) {
            exportRange_m = new Range<DateTime>(new DateTime(2000,1,1,0,0,0), DateTime.now());
        }

        return exportRange_m;
    }
    public void setExportRange( Range<DateTime> range ) { exportRange_m = range; }

    // Constructor
    //

    private AppSettings() {
        // Instances come only from the fallback in `deserialise`. An instance read from the file
        // does not run this constructor, so its fields hold whatever was saved. The active page
        // index starts at 0 and export-all starts true.
        dockViewIcons_m = new LinkedList<IconSettings>();
        scalesMetric_m = Metrics.MinorScalesType.None;
        heartGroupMetric_m = Metrics.MinorHeartGroupType.None;
        bodyMetric_m = Metrics.MinorBodyMeasureType.None;
        addDataSelectedMetric_m = Metrics.MajorType.Scales;
        addDataValues_m = new HashMap<Integer, Float>();
        analyseAllMetrics_m = new HashMap<Integer, Object>();
        totalChangeDates_m = new HashMap<Integer, DateTime>();
        graphSpans_m = new HashMap<Integer, SerialisableRectF>();
        exportAll_m = true;
    }
}
