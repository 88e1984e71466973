package com.melrevo.mibody;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.PopupView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Drives the app's screens the way a user does: taps, popups, and the activities they start.
public class Ui {
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    // the one shown last, on top of the others
    public static <T extends View> T shown(Activity activity, Class<T> type) {
        List<T> found = find(activity.getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // runs posted work and animations, letting background threads answer, until done holds
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // all the text the view shows
    public static String text(View root) {
        StringBuilder text = new StringBuilder();
        for (android.widget.TextView view : find(root, android.widget.TextView.class))
            text.append(view.getText()).append('\n');
        return text.toString();
    }

    // the text the view draws on its canvas
    public static String drawn(View view) {
        StringBuilder text = new StringBuilder();
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawnText, float x, float y, android.graphics.Paint paint) {
                text.append(drawnText).append('\n');
            }
        });
        return text.toString();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    // taps the row the way a finger does: its label when only the label reports presses
    public static void tap(MenuViewButton button) {
        View target = button.hasOnClickListeners() ? button : find(button, android.widget.TextView.class).get(0);
        tap(target);
    }

    public static MenuViewButton row(View root, String label) {
        for (MenuViewButton button : find(root, MenuViewButton.class))
            if (find(button, android.widget.TextView.class).stream().anyMatch(t -> label.contentEquals(t.getText())))
                return button;
        throw new AssertionError("no row " + label);
    }

    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // holds a finger down long enough for a long press
    public static void longPress(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static <T extends PopupView> T popup(Class<T> type) {
        List<T> found = find(BaseActivity.getCurrentTopView(), type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void press(PopupView popup, PopupView.ButtonType type) {
        for (View button : find(popup, View.class))
            if (button.getTag() == type) {
                tap(button);
                return;
            }
        throw new AssertionError("no button " + type);
    }

    // starts the activity that the given one asked for, as Android would
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // picks an entry of the side menu (the title bar's Settings button)
    public static void menu(Activity activity, String entry) {
        tap(row(activity.getWindow().getDecorView(), entry));
    }

    // the title bar's back corner, then the screen it leads to
    public static Activity back(Activity activity) {
        activity.onBackPressed();
        idle();
        return next(activity);
    }

    // back, screen by screen, to the main menu
    public static Activity home(Activity activity) {
        while (!(activity instanceof com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity))
            activity = back(activity);
        return activity;
    }

    // taps the icon on the home dock
    public static void tapIcon(View dock, View icon) {
        int[] dockAt = new int[2], iconAt = new int[2];
        dock.getLocationInWindow(dockAt);
        icon.getLocationInWindow(iconAt);
        touch(dock, iconAt[0] - dockAt[0] + icon.getWidth() / 2f, iconAt[1] - dockAt[1] + icon.getHeight() / 2f);
    }

    public static Activity launch() {
        Activity main = Robolectric.buildActivity(com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity.class).setup().get();
        idle();
        return main;
    }
}
