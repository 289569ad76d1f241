// Stand-in for the Icepick library, which no registry serves. Icepick restores a target's @State
// fields from the bundle; the classes that call it hold none, so there is nothing to restore.
package icepick;

import android.os.Bundle;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
