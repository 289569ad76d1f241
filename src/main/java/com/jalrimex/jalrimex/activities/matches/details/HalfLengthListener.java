/*
 * Acts as a spinner-style adapter over a list of half-length minute values and also listens for
 * its selections, copying the chosen value into a separate text view as "N minutes".
 * setHalfLengthOptions must be called before the adapter is used or any value is selected, because
 * the list starts null and every lookup reads it. setSelectedHalfLength finds the position to
 * select in the widget.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class HalfLengthListener extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    private List<Integer> halfLengthOptions;
    private int selectedHalfLength;

    private final Activity activity;
    private final TextView halfLengthTextView;

    public HalfLengthListener(Activity activity, TextView halfLengthTextView) {
        this.activity = activity;
        this.halfLengthTextView = halfLengthTextView;
    }

    public int getCount() {
        return halfLengthOptions.size();
    }

    public Object getItem(int i) {
        return halfLengthOptions.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    public int getSelectedHalfLength() {
        return selectedHalfLength;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        TextView textView = row.findViewById(android.R.id.text1);
        textView.setText(halfLengthOptions.get(i)+" minutes");
        return row;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedHalfLength = halfLengthOptions.get(i);
        halfLengthTextView.setText(selectedHalfLength+" minutes");
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void setHalfLengthOptions(Integer[] halfLengthOptions) {
        // Arrays.asList wraps the given array in a fixed-size list.
        this.halfLengthOptions = Arrays.asList(halfLengthOptions);
    }

    /**
     * Stores the value, shows it, and returns its position. For example, with options {20, 25,
     * 30}, a value of 25 returns 1. An absent value stores and shows nothing and returns the last
     * position, here 2. An empty list returns -1.
     */
    public int setSelectedHalfLength(int selectedHalfLength) {
        int i = 0;
        for(Integer halfLength : halfLengthOptions) {
            // An Integer compared with an int is unboxed, so this compares numeric values, not
            // references.
            if (halfLength == selectedHalfLength) {
                this.selectedHalfLength = halfLength;
                halfLengthTextView.setText(selectedHalfLength+" minutes");
                return i;
            }
            i++;
        }
        return halfLengthOptions.size()-1;
    }
}
