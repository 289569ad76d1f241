// Stand-in for the android-fab library (uk.co.markormesher.android_fab), which no registry serves
// here, written from the app's calls: one entry of the speed-dial menu, an icon and a label.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SpeedDialMenuItem {

    private final Drawable icon;
    private final String label;

    public SpeedDialMenuItem(Context context, int iconResource, String label) {
        this.icon = ContextCompat.getDrawable(context, iconResource);
        this.label = label;
    }

    Drawable getIcon() {
        return icon;
    }

    String getLabel() {
        return label;
    }
}
