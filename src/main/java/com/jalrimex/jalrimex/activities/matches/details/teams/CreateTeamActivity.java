/*
 * Collects a short and a full team name from two text fields. When the done menu item is tapped,
 * it validates them, creates the team through TeamManager and closes. The screen sets no activity
 * result, so a caller sees the new team only by reloading from storage, as PickTeamActivity does
 * in onResume.
 */
package com.jalrimex.jalrimex.activities.matches.details.teams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class CreateTeamActivity extends RLActivity {
    /**
     * Builds a launch intent with no extras, since the screen needs no input.
     */
    public static Intent newIntent(Activity currentActivity) {
        return new Intent(currentActivity, CreateTeamActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_team);

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done_item:
                // Both names are read as typed, without trimming, so a name made only of spaces
                // passes the emptiness check below.
                String shortName = ((EditText) findViewById(R.id.short_name_edit_text)).getText().toString(),
                        fullName = ((EditText) findViewById(R.id.full_name_edit_text)).getText().toString();

                if (TextUtils.isEmpty(shortName) || TextUtils.isEmpty(fullName)) {
                    new AlertDialog.Builder(this).setTitle("Validation error").setMessage("Please enter both names before adding").setPositiveButton("OK", null).show();

                    return true;
                }

                // Only the short name is checked for duplicates, so two teams may still share a
                // full name.
                Team existingTeam = TeamManager.findTeamByShortName(shortName, true);

                if (existingTeam != null) {
                    new AlertDialog.Builder(this).setTitle("Validation error").setMessage("Cannot have duplicate short names").setPositiveButton("OK", null).show();

                    return true;
                }

                // Reached only after both checks pass; every branch returns true to mark the menu
                // event as handled.
                TeamManager.createTeam(shortName, fullName);

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
