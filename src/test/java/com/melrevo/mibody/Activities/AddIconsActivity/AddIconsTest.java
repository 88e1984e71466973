package com.melrevo.mibody.Activities.AddIconsActivity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddIconsTest extends BackendTest {
    static long bmiIcons(Activity main) {
        return Ui.find(main.getWindow().getDecorView(), MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == Metrics.MajorType.Scales && icon.getMinor() == Metrics.getMinorIndex(Metrics.MinorScalesType.BMI))
                .count();
    }

    static Activity toggleBmi(Activity main) {
        Ui.menu(main, "Add icon");
        Activity icons = Ui.next(main);
        Ui.tap(Ui.row(icons.getWindow().getDecorView(), "Analyser scale"));
        Ui.tap(Ui.row(icons.getWindow().getDecorView(), "BMI"));
        return Ui.back(icons);
    }

    @Test
    public void anIconIsAddedToTheHomeDockAndRemoved() {
        Activity main = signedIn();
        assertEquals(0, bmiIcons(main));
        main = toggleBmi(main);
        assertEquals(1, bmiIcons(main));
        main = toggleBmi(main);
        assertEquals(0, bmiIcons(main));
    }
}
