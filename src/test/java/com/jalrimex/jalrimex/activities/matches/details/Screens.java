package com.jalrimex.jalrimex.activities.matches.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps a person takes on these screens: a row of a list, a swipe, a toolbar item, a dialog. */
public class Screens {

    /** Lets the screen draw its next frames, as lists lay out their rows then. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The screen that the given one started last, as the app starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it, which resumes. */
    public static void returnResult(ActivityController<? extends Activity> to, Activity from) {
        to.pause();
        shadowOf(to.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        to.resume();
    }

    /** A row of a list, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void clickRow(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        settle();
    }

    /** Drags a row by its start edge across the whole list, as a finger would. */
    public static void swipe(RecyclerView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, list.getWidth() * i / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        settle();
    }

    /** Holds a row down until it lifts (a long press), then drags it down by rows of its height. */
    public static void dragDown(RecyclerView list, int position, int rows) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        settle();
        for (int i = 0; i <= rows; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, y + i * row.getHeight(), 0));
            settle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, y + rows * row.getHeight(), 0));
        settle();
    }

    /** Taps a toolbar item as shown, so that listeners set on the item itself run too. */
    public static void clickToolbarItem(Activity activity, int itemId) {
        settle();
        activity.getWindow().getDecorView().findViewById(itemId).performClick();
        settle();
    }

    /** All the text the latest dialog shows, when it is still showing. */
    public static String dialogText() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
