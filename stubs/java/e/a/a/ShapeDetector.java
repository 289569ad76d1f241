// Stand-in for the screen-shape detector that the watch screens call under this package name, which
// no registry serves: it tells a round screen from a square one by the device's configuration.
package e.a.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ShapeDetector {

    public enum Shape { ROUND, MOTO_ROUND, SQUARE }

    public interface Listener {
        void shapeDetected(Shape shape);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static void registerListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Reports the screen's shape to the listeners registered so far, once each.
     */
    public static void initialize(Activity activity) {
        Shape shape = activity.getResources().getConfiguration().isScreenRound() ? Shape.ROUND : Shape.SQUARE;
        List<Listener> registered = new ArrayList<>(listeners);
        listeners.clear();
        for (Listener listener : registered) {
            listener.shapeDetected(shape);
        }
    }
}
