// Stand-in for the android-fab library (uk.co.markormesher.android_fab), which no registry serves
// here, written from the app's calls: the items of a speed-dial menu and what a tap on one does.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SpeedDialMenuAdapter {

    public abstract int getCount();

    public abstract SpeedDialMenuItem getMenuItem(Context context, int position);

    /**
     * Returns true when the menu should close after the tap.
     */
    public boolean onMenuItemClick(int position) {
        return true;
    }

    public float fabRotationDegrees() {
        return 0;
    }

    public void onPrepareItemIconWrapper(Context context, int position, LinearLayout iconWrapper) {
    }

    public void onPrepareItemLabel(Context context, int position, TextView label) {
    }
}
