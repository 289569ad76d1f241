/*
 * Hosts a three-page pager for a penalty shootout and decides when the shootout has ended. The
 * recording pages report each kick through penaltyShootoutFragmentRecordedCallback. Data from the
 * watch arrives as local broadcasts, registered in onResume and removed in onPause. Both paths
 * check match.isPenaltyShootoutComplete(): when it is complete, completePenaltyShootout marks the
 * match COMPLETED, saves it, logs it and tells the listener; otherwise the overview page redraws.
 * The host supplies the match id, starting tab and listeners through plain setters; with no match
 * id, the match in progress is used.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.MainActivity;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.networking.WearConstants;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;

import icepick.Icepick;

import me.relex.circleindicator.CircleIndicator;

public class PenaltyShootoutFragment extends Fragment implements RecordPenaltyShootoutFragmentListener {
    private ViewPager viewPager;
    private PenaltyShootoutOverviewFragment overviewFragment;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private PenaltyShootoutFragmentListener listener;
    /**
     * -1 means the host chose no tab; onActivityCreated then opens page 1, the overview.
     */
    private int selectedTab = -1;
    private BroadcastReceiver dataFromWatchReceiver;

    private Match match;
    /**
     * -1 means no match was given, so ensureMatchLoaded falls back to the in-progress match. Pages
     * are built with whatever value this holds when the pager asks for them.
     */
    private long matchId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver reads match and overviewFragment. Those are assigned in onActivityCreated
        // and when the pager creates its pages, while the receiver is only registered later, in
        // onResume.
        dataFromWatchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // To handle when data is sent from the watch
                if (match.isPenaltyShootoutComplete()) {
                    // false, because the change came from the watch and needs no echo back to it.
                    completePenaltyShootout(false);
                }
                else {
                    overviewFragment.updateUI();
                }
            }
        };

        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore saved instance state
        Icepick.restoreInstanceState(this, savedInstanceState);

        viewPager = getView().findViewById(R.id.view_pager);
        TimerViewPagerAdapter adapter = new TimerViewPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        CircleIndicator circleIndicator = getView().findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);

        // Example: selectedTab -1 gives page 1, while a restored or host-set value of 2 opens the
        // away recorder.
        viewPager.setCurrentItem(selectedTab == -1 ? 1 : selectedTab);

        // ensure that there is a record of the matchId or another match that is inProgress
        ensureMatchLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataFromWatchReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromWatchReceiver,
                new IntentFilter(WearConstants.Notifications.MATCH_DATA_UPDATED));
        // The same receiver is registered under three actions. The single unregisterReceiver in
        // onPause removes all of its filters at once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromWatchReceiver,
                new IntentFilter(WearConstants.Notifications.MATCH_TIMER_UPDATED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromWatchReceiver,
                new IntentFilter(WearConstants.Notifications.EVENTS_UPDATED));
    }

    @Override
    public void penaltyShootoutFragmentRecordedCallback() {
        // Called by a recording page after it has stored a kick, so the match already includes
        // that kick when it is checked.
        if (match.isPenaltyShootoutComplete()) {
            completePenaltyShootout(true);
        }
        else {
            // Returns to the overview page so the new kick is visible there before it is redrawn.
            viewPager.setCurrentItem(1);
            overviewFragment.updateUI();
        }
    }

    /**
     * The match status is saved before anything is notified, so the watch sync, analytics and
     * listener all see the COMPLETED status. shouldSendToWatch is false when the trigger was watch
     * data itself.
     */
    private void completePenaltyShootout(boolean shouldSendToWatch) {
        match.setMatchStatusEnum(MatchStatus.COMPLETED);
        Match.getDao().update(match);

        // This is an exact class check, so a subclass of MainActivity skips both the watch sync
        // and the keep-screen-on toggle.
        if (getActivity().getClass() == MainActivity.class) {
            MainActivity activity = (MainActivity) getActivity();

            if (shouldSendToWatch) {
                activity.sendMatchTimerDataToWatch(match);
            }

            activity.setKeepScreenOnToggle(match);
        }

        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        analyticsManager.logMatchCompleted(match);

        // The listener is optional; without one, completion only saves, syncs and logs.
        if (listener != null) {
            listener.penaltyShootoutCompletedCallback();
        }
    }

    /**
     * When no id was given and no match is in progress, match stays null and matchId stays -1.
     * Otherwise matchId is filled in so the pages get a real id.
     */
    private void ensureMatchLoaded() {
        if (matchId == -1) {
            Match inProgressMatch = MatchManager.inProgressMatch();
            if (inProgressMatch == null) { return; }

            match = inProgressMatch;
            matchId = match.getId();
        }
        else {
            // Reloads the record from the DAO on every call, so a recreated fragment sees current
            // data rather than a stale object.
            match = Match.getDao().queryForId(matchId);
        }
    }

    public long getMatchId() {
        return matchId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
        return viewPagerPageChangeListener;
    }

    public void setViewPagerPageChangeListener(ViewPager.OnPageChangeListener viewPagerPageChangeListener) {
        this.viewPagerPageChangeListener = viewPagerPageChangeListener;
    }

    public void setListener(PenaltyShootoutFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are fixed: 0 home recorder, 1 overview, 2 away recorder. Pages can be rebuilt, or
     * restored with the pager without getItem, so each page is wired up as it is instantiated.
     */
    private class TimerViewPagerAdapter extends FragmentStatePagerAdapter {
        public TimerViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof RecordPenaltyShootoutFragment) {
                ((RecordPenaltyShootoutFragment) page).setListener(PenaltyShootoutFragment.this);
            } else if (page instanceof PenaltyShootoutOverviewFragment) {
                overviewFragment = (PenaltyShootoutOverviewFragment) page;
            }
            return page;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return RecordPenaltyShootoutFragment.newFragment(TeamType.HOME, matchId);
                case 1:
                    return PenaltyShootoutOverviewFragment.newFragment(matchId);
                case 2:
                    return RecordPenaltyShootoutFragment.newFragment(TeamType.AWAY, matchId);
                default:
                    return null;
            }
        }
    }
}
