/*
 * Sets, changes and removes a weight goal, checking both the stored goal and the scales graph each
 * time. open taps a metric icon on the home dock and returns the screen it starts. scalesGraph
 * stores the graph's goal line level and the text drawn by every icon in goal_m and status_m, then
 * goes back, so those fields describe only the latest graph visit. Every helper returns the
 * activity reached by going back, and the test replaces main with it each time. The middle step
 * also checks that releasing a long press on the goal line without moving leaves the next drag to
 * pan.
 */
package com.melrevo.mibody.Activities.GoalsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.GraphView.GraphView;
import com.melrevo.mibody.Controls.IconDockView.IconDockView;
import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.IconView.MetricIconView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeMassPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest extends BackendTest {
    /**
     * Minor index of weight within the scales type, shared by every goal lookup here.
     */
    static final int WEIGHT = Metrics.getMinorIndex(Metrics.MinorScalesType.Weight);

    // taps a home icon and returns the screen it opens
    public static Activity open(Activity main, Metrics.MajorType major, int minor) {
        // The icon must already be on the current dock page; get() throws otherwise.
        IconDockView dock = Ui.shown(main, IconDockView.class);
        Ui.tapIcon(dock, Ui.find(dock, MetricIconView.class).stream()
                .filter(icon -> icon.getMajor() == major && icon.getMinor() == minor).findFirst().get());
        return Ui.next(main);
    }

    private float goal_m;
    private String status_m;

    // reads the scales graph's goal line, and its status row with the distance to the goal
    private Activity scalesGraph(Activity main) {
        Activity graph = open(main, Metrics.MajorType.Scales, WEIGHT);
        // Holds -1 when no goal is set, as the final check expects.
        goal_m = Ui.shown(graph, GraphView.class).getGraphLayer().getGoalLineLevel();
        // Cleared first, because the text of each icon is appended.
        status_m = "";
        for (IconView icon : Ui.find(graph.getWindow().getDecorView(), IconView.class))
            status_m += Ui.drawn(icon);
        return Ui.back(graph);
    }

    /**
     * tick taps the Weight row to switch the goal on. It is false when the goal is already on,
     * because tapping the row again removes the goal, as the end of the test shows. The Goal row
     * is matched by its exact label.
     */
    static Activity setWeightGoal(Activity main, boolean tick, double value) {
        Activity goals = open(main, Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.Goal));
        if (tick)
            Ui.tap(Ui.row(goals.getWindow().getDecorView(), "Weight"));
        Ui.tap(Ui.find(goals.getWindow().getDecorView(), MenuViewButton.class).stream()
                .filter(row -> row.getLabelText().equals("Goal")).findFirst().get());
        Ui.popup(ChangeMassPopup.class).setValue(value);
        Ui.press(Ui.popup(ChangeMassPopup.class), PopupView.ButtonType.Ok);
        return Ui.back(goals);
    }

    @Test
    public void aGoalIsSetChangedAndRemovedAndTheScalesGraphFollows() {
        Activity main = signedIn();

        main = setWeightGoal(main, true, 75);
        assertEquals(75, UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, WEIGHT).GoalValue, 0.01);
        main = scalesGraph(main);
        assertEquals(75, goal_m, 0.01);
        // With a goal of 75, the status text contains 7.5, the gap from the user's weight of 82.5.
        assertTrue(status_m, status_m.contains("7.5"));

        // a long press on the goal line, released without dragging, leaves the next drag to pan
        Activity graph = open(main, Metrics.MajorType.Scales, WEIGHT);
        GraphView view = Ui.shown(graph, GraphView.class);
        // Drawing lays out the graph first, so the goal line bounds are measured rather than
        // empty.
        Ui.drawn(view);
        RectF line = view.getGraphLayer().getGoalLineBounds();
        // A long press on the line's centre, released in place with no drag.
        Ui.longPress(view, line.centerX(), line.centerY());
        long now = SystemClock.uptimeMillis();
        // A new gesture, away from the line, drags 80 pixels down in two steps. Because the level
        // stays at 75, the drag panned the graph rather than moving the goal line.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10, 90, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 90, 0));
        assertEquals(75, view.getGraphLayer().getGoalLineLevel(), 0.01);
        main = Ui.back(graph);

        // false skips the row tap, since the goal is still on from the first step.
        main = setWeightGoal(main, false, 72);
        assertEquals(72, UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, WEIGHT).GoalValue, 0.01);
        main = scalesGraph(main);
        assertEquals(72, goal_m, 0.01);

        Activity goals = open(main, Metrics.MajorType.Global, Metrics.getMinorIndex(Metrics.MinorGlobalType.Goal));
        // Tapping the Weight row while its goal is on removes the goal, as the null check
        // confirms.
        Ui.tap(Ui.row(goals.getWindow().getDecorView(), "Weight"));
        main = Ui.back(goals);
        assertNull(UserProfileInterface.getUserGoal(Metrics.MajorType.Scales, WEIGHT));
        scalesGraph(main);
        // With no goal stored, the graph reports a goal line level of -1.
        assertEquals(-1, goal_m, 0.01);
    }
}
