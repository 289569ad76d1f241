/*
 * Screen that adds one substitute player to a team. It reads a team id and a list position from
 * the intent that launched it, then loads the team. On the toolbar's done action it checks the
 * jersey number field, stores the new player and closes. If the team cannot be loaded, an error
 * dialog is shown and its OK button closes the screen.
 */
package com.jalrimex.jalrimex.activities.matches.details.players;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class CreatePlayerActivity extends RLActivity {

    private static final String TEAM_ID_INTENT_PARAM = "team_id";
    private static final String ORDER_INTENT_PARAM = "order";

    private Team team;
    private int order;

    /**
     * Builds the launch intent. SelectPlayersActivity passes its current row count as order, and
     * that becomes the new player's stored position.
     */
    public static Intent newIntent(Activity activity, long teamId, int order) {
        Intent intent = new Intent(activity, CreatePlayerActivity.class);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        intent.putExtra(ORDER_INTENT_PARAM, order);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_player);

        setupToolbar();
        // A missing extra gives -1, which finds no team and leads to the error dialog below.
        long teamId = getIntent().getLongExtra(TEAM_ID_INTENT_PARAM, -1);
        team = Team.getDao().queryForId(teamId);
        if (team == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Could not load data")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
            // Returns before order is read; the dialog's OK then finishes the activity.
            return;
        }
        order = getIntent().getIntExtra(ORDER_INTENT_PARAM, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only a non-empty, numeric jersey number is accepted, while the name is kept as typed,
        // even when empty. Each failed check shows a dialog and returns true, so the screen stays
        // open for a correction.
        if (item.getItemId() == R.id.done_item) {
            String jerseyNumberStr = ((EditText)findViewById(R.id.abbreviation_edit_text)).getText().toString();
            String name = ((EditText)findViewById(R.id.label_edit_text)).getText().toString();

            if(TextUtils.isEmpty(jerseyNumberStr)) {
                new AlertDialog.Builder(this)
                        .setTitle("Validation error")
                        .setMessage("Please enter a jersey number before adding")
                        .setPositiveButton("OK", null)
                        .show();
                return true;
            }

            int jerseyNumber = 0;
            try {
                // Integer.parseInt throws NumberFormatException for text such as "7a" or for a
                // value past the int range; the catch below handles it.
                jerseyNumber = Integer.parseInt(jerseyNumberStr);
            } catch(NumberFormatException nfe) {
                new AlertDialog.Builder(this)
                        .setTitle("Validation error")
                        .setMessage("Please enter a number for the jersey number")
                        .setPositiveButton("OK", null)
                        .show();
                return true;
            }

            // The new player is always a substitute at the given order. The list screen reloads
            // from the database on resume and shows it there.
            PlayerManager.create(name, jerseyNumber, PlayerType.SUBSTITUTE, team, order);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
