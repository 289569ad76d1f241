/*
 * Screen for editing the foul code list and for turning foul codes on or off for a match. The list
 * comes from FoulCodeRecyclerViewAdapterHelper, with swipe handling through
 * ItemTouchHelperCallback; it is reloaded from the database on every resume and saved back on
 * leaving. A switch shows or hides the list and, when a match was found for the passed id, stores
 * the flag on that match at once. Leaving by back or by the toolbar home button also returns the
 * switch state to the caller as a result extra.
 */
package com.jalrimex.jalrimex.activities.matches.details.foul_codes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.activities.matches.details.ItemTouchHelperCallback;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.helpers.KeyboardHelper;

public class FoulCodesActivity extends RLActivity implements KeyboardHelper.OnKeyboardChangedListener {
    /**
     * Result key read by the caller; it differs from the incoming extra key below.
     */
    public static final String FOUL_CODE_ENABLED_INTENT_RESULT = "foul_code_enabled";
    private static final String FOUL_CODE_ENABLED_INTENT_PARAM = "FOUL_CODE_ENABLED";
    private static final String MATCH_ID_INTENT_PARAM = "MATCH_ID";
    private SwitchCompat foulCodeSwitch;
    private FoulCodeRecyclerViewAdapterHelper recyclerViewAdapter;
    private Match match;

    public static Intent newIntent(Activity fromActivity, long matchId, boolean foulCodeEnabled) {
        Intent newIntent = new Intent(fromActivity, FoulCodesActivity.class);
        newIntent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        newIntent.putExtra(FOUL_CODE_ENABLED_INTENT_PARAM, foulCodeEnabled);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foul_codes);
        setupToolbar();

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new FoulCodeRecyclerViewAdapterHelper(this);
        recyclerView.setAdapter(recyclerViewAdapter);

        foulCodeSwitch = findViewById(R.id.record_substitution_switch);
        foulCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The list is visible only while the switch is on.
                recyclerView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // During the first setChecked below, match has not been loaded yet and is still
                // null, so that call changes only visibility and writes nothing.
                if (match == null) {
                    return;
                }
                match.setFoulCodesEnabled(isChecked);
                Match.getDao().update(match);
            }
        });

        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelperCallback(recyclerViewAdapter));
        helper.attachToRecyclerView(recyclerView);

        // Hiding the keyboard ends all row editing through onKeyboardHidden.
        KeyboardHelper.addKeyboardChangedListener(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), this);

        // The passed flag seeds the switch; a match's stored flag below can only turn it on, never
        // off.
        boolean isToggledOn = getIntent().getBooleanExtra(FOUL_CODE_ENABLED_INTENT_PARAM, false);
        foulCodeSwitch.setChecked(isToggledOn);

        // get the match object from intent if there is one
        long matchId = getIntent().getLongExtra(MATCH_ID_INTENT_PARAM, -1);
        // -1 marks an intent without a match id; the switch then keeps the passed flag and toggles
        // are saved to no match.
        if (matchId == -1) {
            return;
        }
        match = Match.getDao().queryForId(matchId);
        if (match == null) {
            return;
        }
        // A null stored flag leaves the passed flag in effect.
        if (match.getFoulCodesEnabled() == null) {
            return;
        }
        if (match.getFoulCodesEnabled()) {
            // The match is set by now, so if this changes the switch state the listener also
            // writes the flag back to the match.
            foulCodeSwitch.setChecked(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initializeFragments() {}

    @Override
    public void onKeyboardShown(int rootViewHeight, int keyboardHeight) {}

    @Override
    public void onKeyboardHidden(int rootViewHeight, int keyboardHeight) {
        recyclerViewAdapter.cancelAllEditing();
    }

    @Override
    public void onBackPressed() {
        backBehaviour();
    }

    /**
     * Edits are saved before the screen finishes; the result carries the switch state whether or
     * not a match was updated.
     */
    private void backBehaviour() {
        recyclerViewAdapter.saveFoulCodes();

        Intent result = new Intent();
        result.putExtra(FOUL_CODE_ENABLED_INTENT_RESULT, foulCodeSwitch.isChecked());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backBehaviour();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs on first start, which fills the list after onCreate, and again on returning
        // from CreateFoulCodeActivity.
        recyclerViewAdapter.reloadFromDatabase();
    }
}
