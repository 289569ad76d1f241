/*
 * Hosts the list of matches and pending reports, plus a floating add button with a speed-dial
 * menu. onCreateView inflates the view and creates the preferences helper, and onActivityCreated
 * then attaches the list adapter, the button and the broadcast receiver, so they must run in that
 * order. The active questionnaires live in a field that the speed-dial adapter reads whenever the
 * menu is built, and both the fetched-questionnaires receiver and a 6002 result reload it and
 * rebuild the menu. Each resume reloads the list from the database.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.SportTypeSelectorActivity;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.wellness.WellnessQuestionnaireActivity;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.networking.APIManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.markormesher.android_fab.FloatingActionButton;
import uk.co.markormesher.android_fab.SpeedDialMenuAdapter;
import uk.co.markormesher.android_fab.SpeedDialMenuItem;

public class MatchesFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected View emptyLayout;

    private FloatingActionButton fab;
    private MatchesRecyclerViewAdapter matchesRecyclerViewAdapter;
    /**
     * Starts empty so the menu adapter has a list before the first database read; it is replaced,
     * not mutated, on each reload.
     */
    private List<Questionnaire> questionnaires = new ArrayList<>();
    private PreferencesManager pref;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        matchesRecyclerViewAdapter = new MatchesRecyclerViewAdapter(getActivity(), this);
        recyclerView.setAdapter(matchesRecyclerViewAdapter);

        fab = getView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the button itself only starts a new match when there is no default
                // questionnaire and the sport type is "soccer"; otherwise this listener does
                // nothing.
                if (Questionnaire.getDefaultQuestionnaire() == null && pref.getSportType() != null) {
                    if (pref.getSportType().equals("soccer")) {
                        launchNewMatchActivity();
                    }
                }
            }
        });
        fab.setButtonIconResource(R.drawable.ic_add_white);
        fab.setButtonBackgroundColour(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        questionnaires = Questionnaire.getActiveQuestionnaires();
        fab.setSpeedDialMenuAdapter(new FabMenuAdapter());

        if (getContext() != null) {
            // Registered only when attached to a context; onDestroy unregisters under the same
            // check.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(questionnairesFetchedReceiver, new IntentFilter(APIManager.QUESTIONNAIRES_FETCHED_EVENT));
        }
    }

    private void launchNewMatchActivity() {
        AnalyticsManager analyticsManager = new AnalyticsManager(getActivity());
        analyticsManager.logNewMatchCreated();
        Intent intent = MatchDetailsActivity.newIntent(getActivity());
        // Started from the activity, not the fragment, so the result for code 6000 goes to the
        // activity's onActivityResult, not the one below.
        getActivity().startActivityForResult(intent, 6000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 6002, the code the speed-dial menu uses to open a questionnaire, is handled; the
        // menu is closed and rebuilt from the fresh list.
        if (requestCode == 6002) {
            questionnaires = Questionnaire.getActiveQuestionnaires();
            fab.closeSpeedDialMenu();
            fab.rebuildSpeedDialMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        pref = new PreferencesManager(getContext());
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);

        return view;
    }

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(questionnairesFetchedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        matchesRecyclerViewAdapter.reloadFromDatabase(recyclerView, emptyLayout);

        // An empty sport type opens the sport selector, and this runs on every resume while it
        // stays empty.
        if (pref.getSportType().isEmpty()) {
            startActivity(new Intent(getContext(), SportTypeSelectorActivity.class));
        }
    }

    /**
     * One menu entry per active questionnaire, then a "New Match" entry only when the sport type
     * is "soccer": two questionnaires and soccer give a count of 3, with position 2 starting a
     * match.
     */
    class FabMenuAdapter extends SpeedDialMenuAdapter {

        @Override
        public float fabRotationDegrees() {
            // Rotation the library applies to the add button while the menu is open.
            return 45;
        }

        @Override
        public int getCount() {
            int size = questionnaires.size();
            if (pref.getSportType() != null && pref.getSportType().equals("soccer")) {
                size += 1;
            }
            return size;
        }

        @Override
        public SpeedDialMenuItem getMenuItem(Context context, int position) {
            if (position < questionnaires.size()) {
                Questionnaire questionnaire = questionnaires.get(position);
                if (questionnaire != null) {
                    return new SpeedDialMenuItem(context, R.drawable.ic_questionnaire_white, questionnaire.getTitle());
                }
            } else if (pref.getSportType() != null && pref.getSportType().equals("soccer")) {
                return new SpeedDialMenuItem(context, R.drawable.goal_white, "New Match");
            }

            // Fallback for a null questionnaire or a position with no entry, giving a
            // blank-labelled item.
            return new SpeedDialMenuItem(context, R.drawable.ic_questionnaire_white, "");
        }

        @Override
        public boolean onMenuItemClick(int position) {

            if (position < questionnaires.size()) {
                Questionnaire questionnaire = questionnaires.get(position);

                if (questionnaire != null) {
                    Intent intent = WellnessQuestionnaireActivity.newIntent(getActivity(), questionnaire.getId(), 0L);
                    // Started from the fragment so the result comes back to this fragment's
                    // onActivityResult as 6002.
                    startActivityForResult(intent, 6002);
                }
            } else {
                // Only reachable past the questionnaires when getCount added the match entry, that
                // is when the sport type is soccer.
                launchNewMatchActivity();
            }

            return super.onMenuItemClick(position);
        }

        @Override
        public void onPrepareItemIconWrapper(Context context, int position, LinearLayout iconWrapper) {
            super.onPrepareItemIconWrapper(context, position, iconWrapper);
        }

        @Override
        public void onPrepareItemLabel(Context context, int position, TextView label) {
            super.onPrepareItemLabel(context, position, label);
        }
    }

    private BroadcastReceiver questionnairesFetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same refresh as a 6002 result: reloads the list that getCount and getMenuItem read,
            // then rebuilds the menu.
            questionnaires = Questionnaire.getActiveQuestionnaires();
            fab.closeSpeedDialMenu();
            fab.rebuildSpeedDialMenu();
        }
    };
}
