/*
 * Screen for arranging one team's players into a starting lineup and substitutes, titled by
 * whether the team plays home or away. The list is drawn by SelectPlayersRecycleViewAdapterHelper.
 * It is filled from the database in onResume and written back through savePlayers when the user
 * leaves with back or the home button, or opens CreatePlayerActivity. Dragging and swiping rows go
 * through an ItemTouchHelper, and hiding the soft keyboard ends any row edit.
 */
package com.jalrimex.jalrimex.activities.matches.details.players;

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
import com.jalrimex.jalrimex.helpers.KeyboardHelper;

public class SelectPlayersActivity extends RLActivity implements KeyboardHelper.OnKeyboardChangedListener {

    private static final String TEAM_ID_PARAM = "team_id";
    private static final String TEAM_TYPE_PARAM = "team_type";

    private SelectPlayersRecycleViewAdapterHelper recyclerViewAdapter;
    private Team team;
    private KeyboardHelper layoutListener;

    public static Intent newIntent(Activity activity, TeamType type, long teamId) {
        Intent intent = new Intent(activity, SelectPlayersActivity.class);
        intent.putExtra(TEAM_TYPE_PARAM, type);
        intent.putExtra(TEAM_ID_PARAM, teamId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // savePlayers returns an empty string on success. On a duplicate jersey number it returns
        // a message before updating any player. On back, an error still leaves the screen: the
        // dialog's OK finishes it and the unsaved order and edits are dropped.
        String errorMessage = recyclerViewAdapter.savePlayers();
        if(!TextUtils.isEmpty(errorMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage(errorMessage);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_players);

        setupToolbar();
        TeamType teamType = (TeamType)getIntent().getSerializableExtra(TEAM_TYPE_PARAM);
        switch (teamType) {
            case HOME:
                setTitle("Select home team players");
                break;
            case AWAY:
                setTitle("Select away team players");
                break;
        }

        long teamId = getIntent().getLongExtra(TEAM_ID_PARAM, -1);
        team = Team.getDao().queryForId(teamId);

        // Runs before the adapter is built. The adapter stays empty here and is first filled in
        // onResume, which runs after onCreate.
        TeamManager.confirmMinimumStartingPlayers(team);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new SelectPlayersRecycleViewAdapterHelper(this, team);
        recyclerView.setAdapter(recyclerViewAdapter);

        // The callback forwards drag and swipe events to the adapter, which decides per row
        // whether that row can move.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(recyclerViewAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        /* listen for keyboard hides */
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        KeyboardHelper.addKeyboardChangedListener(this, rootView, this);
    }

    @Override
    public void initializeFragments() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onKeyboardHidden(int rootViewHeight, int keyboardHeight) {
        // Leaves no row in edit mode once the keyboard is gone.
        recyclerViewAdapter.cancelAllEditing();
    }

    @Override
    public void onKeyboardShown(int rootViewHeight, int keyboardHeight) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike back, the home button keeps the screen open on a save error, so the duplicate can
        // be corrected.
        if(item.getItemId() == android.R.id.home) {
            String errorMessage = recyclerViewAdapter.savePlayers();
            if(!TextUtils.isEmpty(errorMessage)) {
                showSaveError(errorMessage);
                return true;
            }
            finish();
            return true;
        }

        else if(item.getItemId() == R.id.add_item) {
            // Saves first so the reload in onResume keeps the current edits. As with the home
            // button, an error keeps the screen open so the duplicate can be corrected first.
            String errorMessage = recyclerViewAdapter.savePlayers();
            if(!TextUtils.isEmpty(errorMessage)) {
                showSaveError(errorMessage);
                return true;
            }
            // savePlayers stores each player's order as its row index, with header rows counted.
            // Passing the row count therefore places the new substitute after every existing row.
            // Example: rows [starting header, A, subs header, B] give A order 1 and B order 3, so
            // the new player gets order 4.
            startActivity(CreatePlayerActivity.newIntent(this, team.getId(), recyclerViewAdapter.getPlayerCrudHolders().size()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSaveError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage(errorMessage);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the rows from stored data on every resume, which also shows a player added in
        // CreatePlayerActivity. Edits not yet saved are discarded by this reload.
        recyclerViewAdapter.reloadFromDatabase();
    }
}
