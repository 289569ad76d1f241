/*
 * Serves every MatchTimerStyle constant, in declaration order, as the rows of a selection widget,
 * and also listens for that widget's choice. The chosen style is kept in one field and its
 * description is mirrored into a separate text view. This happens both for a user pick and for
 * setSelectedTimerStyle, and callers read the current choice through getSelectedTimerStyle.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;

import java.util.Arrays;
import java.util.List;

public class TimerStyleListener extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    /**
     * Shared by all instances; list positions follow enum declaration order, so position 0 is the
     * first constant.
     */
    private final static List<MatchTimerStyle> timerStyleOptions = Arrays.asList(MatchTimerStyle.values());
    /**
     * Defaults to the first constant until a selection or setSelectedTimerStyle replaces it; the
     * text view is not updated for this default.
     */
    private MatchTimerStyle selectedTimerStyle = timerStyleOptions.get(0);
    private final Activity activity;
    private final TextView timerStyleTextView;

    public TimerStyleListener(Activity activity, TextView timerStyleTextView) {
        this.activity = activity;
        this.timerStyleTextView = timerStyleTextView;
    }

    public int getCount() {
        return timerStyleOptions.size();
    }

    public Object getItem(int position) {
        return timerStyleOptions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public MatchTimerStyle getSelectedTimerStyle() {
        return selectedTimerStyle;
    }

    // This customizes the look of the spinner from the closed state
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View row = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = row.findViewById(android.R.id.text1);
        textView.setText(timerStyleOptions.get(position).getDescription());

        return row;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same static list as getItem, so the adapter rows and the chosen
        // style stay aligned.
        selectedTimerStyle = timerStyleOptions.get(position);
        timerStyleTextView.setText(selectedTimerStyle.getDescription());
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    public void setSelectedTimerStyle(MatchTimerStyle timerStyle) {
        // Only the field and the text view change; the selection widget's own position is not
        // touched here.
        selectedTimerStyle = timerStyle;
        timerStyleTextView.setText(timerStyle.getDescription());
    }
}
