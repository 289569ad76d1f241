/*
 * Lists every team from TeamManager so the user can pick the home or away side of a match, and
 * returns the chosen team's id as the activity result. The caller passes which side is being
 * picked, which sets the title. It also passes the other side's short name, which the row click
 * handler rejects so a team cannot face itself. The list reloads in onResume, so teams added from
 * the add menu item appear on return. Swiping a row offers to remove that team, which is flagged
 * deleted and updated in storage rather than erased.
 */
package com.jalrimex.jalrimex.activities.matches.details.teams;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.activities.matches.details.ItemTouchHelperCallback;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.ArrayList;
import java.util.List;

public class PickTeamActivity extends RLActivity {
    /**
     * Extra keys written only by newIntent and read only by onCreate.
     */
    private static final String TEAM_TYPE_PARAM = "team_type",
            OTHER_TEAM_SHORT_NAME_PARAM = "other_team";

    /**
     * Key of the result extra; its value is the picked Team's id as returned by getId.
     */
    public static final String TEAM_ID_INTENT_RESULT = "team_id";

    /**
     * Short name already chosen for the other side; it is compared with TextUtils.equals, which
     * accepts null.
     */
    private String otherTeamShortName;

    private RecyclerView recyclerView;
    private View emptyLayout;

    private RecyclerViewAdapter recyclerViewAdapter;

    public static Intent newIntent(Activity currentActivity, TeamType teamType, String otherTeamShortName) {
        Intent intent = new Intent(currentActivity, PickTeamActivity.class);

        intent.putExtra(TEAM_TYPE_PARAM, teamType);
        intent.putExtra(OTHER_TEAM_SHORT_NAME_PARAM, otherTeamShortName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_team);

        setupToolbar();

        // The extra must be present, as newIntent ensures, because a switch on a null enum throws
        // a NullPointerException.
        TeamType teamType = (TeamType) getIntent().getSerializableExtra(TEAM_TYPE_PARAM);

        switch (teamType) {
            case HOME:
                setTitle("Pick home team");

                break;
            case AWAY:
                setTitle("Pick away team");

                break;
        }

        otherTeamShortName = getIntent().getStringExtra(OTHER_TEAM_SHORT_NAME_PARAM);

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewAdapter = new RecyclerViewAdapter();

        recyclerView.setAdapter(recyclerViewAdapter);

        // Drag and swipe gestures reach the adapter's getMovementFlags, onMove and onSwiped
        // through ItemTouchHelperCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(recyclerViewAdapter));

        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyLayout = findViewById(R.id.empty_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create screen is started without requesting a result; its new team shows up through
        // the reload in onResume.
        if (item.getItemId() == R.id.add_item) {
            startActivity(CreateTeamActivity.newIntent(this));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and on every return from CreateTeamActivity, so the list matches
        // storage at that moment.
        recyclerViewAdapter.reloadFromDatabase();
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<PickTeamViewHolder> implements ItemTouchHelperCallback.ItemTouchHelperListener {
        /**
         * Starts empty so getItemCount works before the first reload; each reload replaces the
         * list, and only swipe removal changes it in place.
         */
        private List<Team> teams = new ArrayList<>();

        private void reloadFromDatabase() {
            // With zero teams, the list is hidden and emptyLayout is shown, otherwise the reverse;
            // notifyDataSetChanged then rebinds every row.
            teams = TeamManager.allSortedTeams();

            if (teams.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        @Override
        public void onBindViewHolder(PickTeamViewHolder teamViewHolder, int position) {
            // Kept final so the click listener holds this row's team rather than a position that a
            // later removal could shift.
            final Team team = teams.get(position);

            teamViewHolder.onBind(team, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking the team already chosen for the other side shows an error and leaves
                    // the activity open with no result set.
                    if (TextUtils.equals(team.getShortName(), otherTeamShortName)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PickTeamActivity.this);

                        builder.setTitle("Validation error");
                        builder.setMessage("Team can't play against itself");
                        builder.setPositiveButton("OK", null);

                        builder.show();

                        return;
                    }

                    // The result carries only the id, so the caller must look the team up again.
                    Intent intent = new Intent();

                    intent.putExtra(TEAM_ID_INTENT_RESULT, team.getId());

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            });
        }

        @Override
        public PickTeamViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            final View view = getLayoutInflater().inflate(R.layout.cell_circle_subtitle, container, false);

            return new PickTeamViewHolder(view);
        }

        @Override
        public int getMovementFlags(ItemTouchHelperCallback itemTouchHelperCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows may be dragged up or down and swiped toward either edge.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // Every drag is reported as accepted, but neither the list nor the stored order
            // changes.
            return true;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
            // The dialog cannot be dismissed without a choice, so the swiped row is either removed
            // or redrawn by Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(PickTeamActivity.this);

            builder.setItems(new String[] { "Remove team" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when the option is tapped, not when the swipe happened.
                    final int adapterPosition = viewHolder.getAdapterPosition();

                    Team team = teams.get(adapterPosition);

                    teams.remove(adapterPosition);

                    // Removal is a flag saved through the DAO update, so the team's row stays in
                    // the database.
                    team.setDeleted(true);

                    Team.getDao().update(team);

                    notifyDataSetChanged();
                    // With the last team gone, the empty layout shows instead of the list.
                    if (teams.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebinding every row brings the swiped-away row back into view.
                    notifyDataSetChanged();
                }
            });

            builder.setCancelable(false);

            builder.show();
        }
    }
}
