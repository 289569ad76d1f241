/*
 * Walks from WellbeingActivity's empty list, through a pull to refresh that loads two
 * questionnaire responses from the server, into the first response's WellnessReportActivity. The
 * refresh listener is fetched by reflection and called directly. The RecyclerView is measured and
 * laid out by hand so its rows exist. The report is then recreated, to check that its answers
 * fragment is added only once and that its answer rows follow question order.
 */
package com.jalrimex.jalrimex.activities;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.wellness.WellnessAnswerLayout;
import com.jalrimex.jalrimex.activities.wellness.WellnessReportActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WellbeingActivityTest {

    @Test
    public void listsTheServersResponsesAndOpensAReport() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.fetchQuestionnaires();
        WellbeingActivity activity = Robolectric.buildActivity(WellbeingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

        // pull to refresh
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it starts
        // a refresh without simulating a drag, but it relies on the library keeping that field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());

        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("Referee Assessment Report"));
        row.performClick();

        Intent report = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WellnessReportActivity.class.getName(), report.getComponent().getClassName());
        ActivityController<WellnessReportActivity> controller = Robolectric.buildActivity(WellnessReportActivity.class, report).setup();
        // a rotated report keeps its one list of answers
        controller.recreate();
        WellnessReportActivity reportActivity = controller.get();
        assertEquals(1, reportActivity.getSupportFragmentManager().getFragments().size());
        LinearLayout answers = reportActivity.findViewById(R.id.answers_layout);
        // The report for this response is expected to hold six answer rows.
        assertEquals(6, answers.getChildCount());
        // in the questionnaire's order of questions
        for (int i = 1; i < answers.getChildCount(); i++) {
            // Each row's order must be strictly greater than the one before, for example 1, 2, 3,
            // so equal orders also fail.
            assertTrue(order(answers, i - 1) < order(answers, i));
        }
    }

    private static int order(LinearLayout answers, int i) {
        // Every child is cast to WellnessAnswerLayout, so any other kind of row would throw
        // ClassCastException.
        return ((WellnessAnswerLayout) answers.getChildAt(i)).getQuestionResponse().getQuestion().getOrder();
    }
}
