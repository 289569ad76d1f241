// Stand-in for the SearchableSpinner library, which no registry serves: the app fills and reads it
// like any Spinner, so a plain Spinner serves.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
