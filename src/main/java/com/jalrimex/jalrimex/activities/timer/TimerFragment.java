/*
 * Hosts a three-page swipeable timer with a dot indicator: home recording, match overview and away
 * recording, in that order. The host sets the match id, starting tab, page-change listener and its
 * own listener before onActivityCreated. That method then builds the pager, opens the overview
 * page when no tab was set, and fills in the match id from the in-progress match if none was
 * given. Penalty shootout starts reported by the overview page are passed on to the host listener.
 */
package com.jalrimex.jalrimex.activities.timer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;

import icepick.Icepick;

import me.relex.circleindicator.CircleIndicator;

public class TimerFragment extends Fragment implements TimerOverviewFragmentListener {
    /**
     * -1 means no tab was chosen, which opens the overview page at index 1.
     */
    private int selectedTab = -1;

    /**
     * -1 means no match is known yet; ensureMatchLoaded then takes the in-progress match's id.
     */
    private long matchId = -1;

    private TimerFragmentListener listener;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    /**
     * Fills matchId only while it is unset and an in-progress match exists. If that match's
     * in-progress status is INVALID, is still IN_PROGRESS and has no first-half start time, its
     * status is reset to READY and saved. The id is kept in every case.
     */
    private void ensureMatchLoaded() {
        if (matchId != -1) {
            return;
        }

        Match match = MatchManager.inProgressMatch();

        if (match == null) {
            return;
        }

        matchId = match.getId();

        if (match.inProgressMatchStatus() != InProgressMatchStatus.INVALID) {
            return;
        }

        // Invalid match - mark as ready
        if (match.getMatchStatusEnum() == MatchStatus.IN_PROGRESS && match.getFirstHalfStartedAt() == null) {
            match.setMatchStatusEnum(MatchStatus.READY);

            Match.getDao().update(match);
        }
    }

    public long getMatchId() {
        return matchId;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
        return viewPagerPageChangeListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Icepick.restoreInstanceState(this, savedInstanceState);

        ViewPager viewPager = getView().findViewById(R.id.view_pager);

        // The child fragment manager makes the three pages children of this fragment.
        viewPager.setAdapter(new TimerViewPagerAdapter(getChildFragmentManager()));

        // Registers whatever listener setViewPagerPageChangeListener stored before this point.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        CircleIndicator circleIndicator = getView().findViewById(R.id.circle_indicator);

        circleIndicator.setViewPager(viewPager);

        viewPager.setCurrentItem(selectedTab == -1 ? 1 : selectedTab);

        ensureMatchLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void penaltyShootoutStartedCallback() {
        if (listener != null) {
            listener.penaltyShootoutStartedCallback();
        }
    }

    public void setListener(TimerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than -1 set before onActivityCreated stops ensureMatchLoaded from querying
     * MatchManager.
     */
    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setViewPagerPageChangeListener(ViewPager.OnPageChangeListener viewPagerPageChangeListener) {
        this.viewPagerPageChangeListener = viewPagerPageChangeListener;
    }

    private class TimerViewPagerAdapter extends FragmentStatePagerAdapter {
        public TimerViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the matchId current when the page is created.
            switch (position) {
                case 0:
                    return TimerRecordFragment.newFragment(TeamType.HOME, matchId);
                case 1:
                    return TimerOverviewFragment.newFragment(matchId);
                case 2:
                    return TimerRecordFragment.newFragment(TeamType.AWAY, matchId);
            }

            // Not reached for positions inside getCount.
            return null;
        }

        /**
         * The overview page reports a penalty shootout start through this fragment, which forwards
         * it to its own listener. A page restored with the pager comes back without getItem, so the
         * listener is set here, for new and restored pages alike.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof TimerOverviewFragment) {
                ((TimerOverviewFragment) page).setListener(TimerFragment.this);
            }
            return page;
        }

        @Override
        public int getCount() {
            // Home recording, overview and away recording.
            return 3;
        }
    }
}
