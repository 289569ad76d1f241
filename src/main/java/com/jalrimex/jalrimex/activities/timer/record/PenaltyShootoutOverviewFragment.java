/*
 * Shows each team's penalty kicks as a column of goal or miss icons, home on the left and away on
 * the right. A long press undoes the first event that match.eventsForUndo returns for the shootout
 * segment. The match comes from the match id argument, and PenaltyShootoutFragment calls updateUI
 * to redraw after changes. Undo marks that event deleted, saves it, pushes all event data to the
 * watch through this fragment's own WearableDataLayer, which connects in onStart and stops in
 * onStop, and then redraws.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchEvent;
import com.jalrimex.jalrimex.common.model.dao.MatchSegment;
import com.jalrimex.jalrimex.common.model.dao.PenaltyShootout;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.WearableDataLayer;
import com.jalrimex.jalrimex.helpers.WearableDataLayerListener;

import java.util.List;

public class PenaltyShootoutOverviewFragment extends Fragment implements WearableDataLayerListener {
    private WearableDataLayer wearableDataLayer;
    private static final String MATCH_ID_FRAGMENT_ARG = "match_id";

    private TextView homeTeamShortNameTextView;
    private TextView awayTeamShortNameTextView;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private ScrollView undoView;
    private Match match;

    public static PenaltyShootoutOverviewFragment newFragment(long matchId) {
        PenaltyShootoutOverviewFragment fragment = new PenaltyShootoutOverviewFragment();

        Bundle args = new Bundle();
        // The id is stored as a boxed Long; getLong in onActivityCreated still reads it back
        // because the stored object is a Long.
        args.putSerializable(MATCH_ID_FRAGMENT_ARG, matchId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_penalty_shootout_overview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        wearableDataLayer = new WearableDataLayer(getActivity(),this);

        long matchId = getArguments().getLong(MATCH_ID_FRAGMENT_ARG, -1);
        // Without an id or a stored match, the method returns early and no views are bound and no
        // long-press handlers are attached.
        if (matchId == -1) {
            return;
        }

        match = Match.getDao().queryForId(matchId);
        if (match == null) {
            return;
        }
        // The refresh calls load the teams' fields, such as the short name, before they are read
        // below.
        Team.getDao().refresh(match.getHomeTeam());
        Team.getDao().refresh(match.getAwayTeam());

        // These name views are looked up in the activity's view hierarchy, while the columns below
        // come from this fragment's own view.
        homeTeamShortNameTextView = getActivity().findViewById(R.id.penalty_home_name);
        awayTeamShortNameTextView = getActivity().findViewById(R.id.penalty_away_name);

        homeTeamShortNameTextView.setText(match.getHomeTeam().getShortName().toUpperCase());
        awayTeamShortNameTextView.setText(match.getAwayTeam().getShortName().toUpperCase());

        leftLayout = getView().findViewById(R.id.left_linear_layout);
        rightLayout = getView().findViewById(R.id.right_linear_layout);

        // Drawn only after both column layouts are found, since updateUI writes into them.
        updateUI();

        undoView = getView().findViewById(R.id.sc_undo);

        // The scroll view detects long presses through a gesture detector that is fed every touch;
        // the two columns use plain long-click listeners. All three paths lead to the same undo.
        final GestureDetector gesture = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                undo(match);
            }
        });

        undoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                undo(match);
                return true;
            }
        });

        rightLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                undo(match);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        wearableDataLayer.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        wearableDataLayer.stop();
    }

    @Override
    public void wearableDataLayerConnectedCallback() {
        // Once the watch link is up, the host activity is asked to rebuild its options menu.
        getActivity().invalidateOptionsMenu();
    }


    /**
     * Both columns are cleared and rebuilt in full on each call. Example: home kicks goal, miss,
     * goal give three icons on the left in that order.
     */
    public void updateUI() {
        leftLayout.removeAllViews();
        rightLayout.removeAllViews();

        for (PenaltyShootout penaltyShootout : match.penaltyShootoutsForTeam(match.getHomeTeam())) {
            if (penaltyShootout.getIsGoal()) {
                leftLayout.addView(newImageViewWithResource(R.drawable.goal));
            }
            else {
                leftLayout.addView(newImageViewWithResource(R.drawable.miss));
            }
        }

        for (PenaltyShootout penaltyShootout : match.penaltyShootoutsForTeam(match.getAwayTeam())) {
            if (penaltyShootout.getIsGoal()) {
                rightLayout.addView(newImageViewWithResource(R.drawable.goal));
            }
            else {
                rightLayout.addView(newImageViewWithResource(R.drawable.miss));
            }
        }
    }

    private ImageView newImageViewWithResource(int resourceId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setPadding(30, 30, 30, 30);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(resourceId);
        // Height 200 and padding 30 are pixels.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        return imageView;
    }

    /**
     * Does nothing when there is no shootout event to undo. Otherwise it asks for confirmation
     * before changing anything.
     */
    private void undo(final Match match) {
        List<MatchEvent> eventsForUndo = match.eventsForUndo(MatchSegment.PENALTY_SHOOTOUT);

        if (eventsForUndo.size() > 0) {
            // The cast relies on events for the PENALTY_SHOOTOUT segment being PenaltyShootout
            // records.
            final PenaltyShootout undoPe = (PenaltyShootout) eventsForUndo.get(0);
            // Player and team are refreshed so that undoMessage has their details when it builds
            // the dialog text.
            Player.getDao().refresh(undoPe.getPlayer());
            Team.getDao().refresh(undoPe.getTeam());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(undoPe.undoMessage());
            builder.setPositiveButton("undo", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is a soft delete: the record stays stored, flagged as deleted, and is
                    // then saved.
                    undoPe.setDeleted(true);
                    PenaltyShootout.getDao().update(undoPe);
                    // Send data to watch
                    wearableDataLayer.sendAllEventDataToWatch(match);
                    updateUI();
                }
            });
            // A null listener makes Cancel just close the dialog.
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }
}
