/*
 * Base class for the Timer tab tests: the main screen's Timer tab driven over a stored match, with
 * the paired watch's updates simulated. setUpTeams stores two teams, home with starters Ann (1)
 * and Amy (2) and substitute Sue (12), and away with starter Bob (1). A subclass calls ready to
 * store a match, then openTimer to build MainActivity and select the Timer tab, and only then the
 * helpers that read main. pass and fromWatch act as the watch: they build one DataItem and
 * DataEvent around a DataMap and hand them straight to ListenerService.onDataChanged in a buffer
 * created without running its constructor.
 */
package com.jalrimex.jalrimex.activities.timer;

import static com.jalrimex.jalrimex.activities.matches.details.Screens.settle;

import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.material.tabs.TabLayout;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.MainActivity;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.networking.ListenerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's Timer tab over a match of 45-minute halves between two small teams. */
public abstract class TimerScreen {

    /**
     * The teams stored by setUpTeams, which ready and the tests pass to the model managers.
     */
    protected Team home, away;
    /**
     * Set by ready; stored() and the watch data maps look the match up by it.
     */
    protected long matchId;
    /**
     * Kept so tests can rotate or recreate the screen and pass results back from record screens.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void setUpTeams() throws Exception {
        TestSupport.startServer();
        home = TeamManager.createTeam("HOM", "Home");
        away = TeamManager.createTeam("AWA", "Away");
        // The shirt numbers appear in the texts the tests compare, such as "(1) Ann, (1) Bob".
        PlayerManager.create("Ann", 1, PlayerType.STARTING, home, 0);
        PlayerManager.create("Amy", 2, PlayerType.STARTING, home, 1);
        PlayerManager.create("Sue", 12, PlayerType.SUBSTITUTE, home, 2);
        PlayerManager.create("Bob", 1, PlayerType.STARTING, away, 0);
    }

    /** A ready match with foul codes off and substitutions recorded. */
    protected void ready(MatchTimerStyle style, int extraTimeHalfLength, boolean penaltyShootout) {
        // 45 is the half length that pass(45) in the tests uses up; the extra-time half length and
        // the shoot-out switch come from the caller.
        Match match = MatchManager.createOrUpdateMatch(0, home.getId(), away.getId(), 0, false, style, 45,
                extraTimeHalfLength, true, false, penaltyShootout);
        // Stored as READY, so the Timer tab opens on "Start first half".
        match.setMatchStatusEnum(MatchStatus.READY);
        Match.getDao().update(match);
        matchId = match.getId();
    }

    protected Match stored() {
        // Read again on each call, so assertions see what the screens and the listener service
        // wrote.
        return Match.getDao().queryForId(matchId);
    }

    protected void openTimer() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Position 1 is the Timer tab.
        selectTab(1);
    }

    protected void selectTab(int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Settling lets the selected tab's page attach before its views are looked up.
        settle();
    }

    /**
     * Looks views up in the current main activity, so it must follow openTimer, rotation or
     * recreation.
     */
    protected String text(int viewId) {
        return ((TextView) main.findViewById(viewId)).getText().toString();
    }

    protected void tap() {
        main.findViewById(R.id.start_stop_button).performClick();
        // Settles so the button's label and the stored match reflect the tap before the test reads
        // them.
        settle();
    }

    /** Time passes: the match's times move back, as the paired watch would send them. */
    protected void pass(int minutes) throws ReflectiveOperationException {
        // Built from the stored match, so every time the match already has is moved back by the
        // same amount.
        DataMap timer = MatchManager.toTimerDataMap(stored());
        // The keys are copied first because putLong changes the map being walked.
        for (String key : new ArrayList<>(timer.keySet())) {
            // Only keys ending in "_at" are shifted; others, such as the id and
            // paused_at_offset_seconds, keep their values. For example pass(45) moves
            // first_half_started_at 2_700_000 ms earlier, so 45 minutes of the half look played.
            if (key.endsWith("_at")) {
                timer.putLong(key, timer.getLong(key) - minutes * 60_000L);
            }
        }
        fromWatch("/jalrimex/v1/match_timer", timer);
    }

    /** A data item changed by the paired watch, handed to the app's listener service. */
    protected static void fromWatch(String path, DataMap map) throws ReflectiveOperationException {
        DataItem item = new DataItem() {
            public Uri getUri() { return Uri.parse("wear://watch" + path); }
            // The payload is the map's own bytes, as a data item from the watch would carry.
            public byte[] getData() { return map.toByteArray(); }
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        DataEvent event = new DataEvent() {
            public DataItem getDataItem() { return item; }
            // TYPE_CHANGED marks the item as changed rather than deleted.
            public int getType() { return TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // The static field is what the buffer's iterator hands back, one event per call of
        // fromWatch.
        WatchEvents.event = event;
        // setupService creates the service, and onDataChanged is then called on it directly with
        // the one-event buffer.
        Robolectric.setupService(ListenerService.class).onDataChanged(WatchEvents.make());
        // Settles so work the service posted to the main looper runs before the test goes on.
        settle();
    }

    /** The buffer of changed items, made without the data holder that Robolectric can't load. */
    public static class WatchEvents extends DataEventBuffer {
        /**
         * Set by fromWatch just before each buffer is made.
         */
        static DataEvent event;

        WatchEvents() {
            // Needed only to compile, since make creates instances without calling any
            // constructor.
            super(null);
        }

        static DataEventBuffer make() throws ReflectiveOperationException {
            // sun.misc.Unsafe is reached by reflection, through its theUnsafe field.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            // allocateInstance makes a WatchEvents without running any constructor, so
            // DataEventBuffer's constructor never receives a data holder.
            return (DataEventBuffer) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, WatchEvents.class);
        }

        @Override
        public Iterator<DataEvent> iterator() {
            // The listener iterates the buffer and so gets exactly the event set in fromWatch.
            return Collections.singletonList(event).iterator();
        }
    }
}
