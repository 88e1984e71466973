/*
 * Saves the app settings, reloads them from storage and checks that a set page index and the
 * export range survive.
 */
package com.melrevo.mibody.AppSettings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void settingsSurviveARestartOnceTheExportRangeIsMade() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.createInstance(context);
        // The export range is read before saving so that it exists in what is saved; after the
        // reload its lower bound must fall in 2000.
        AppSettings.getInstance().getExportRange();
        AppSettings.getInstance().setActivePageIndex(1);
        AppSettings.saveInstance();

        AppSettings.deserialise(context);
        assertEquals(1, AppSettings.getInstance().getActivePageIndex());
        assertEquals(2000, AppSettings.getInstance().getExportRange().getLower().getYear());
    }
}
