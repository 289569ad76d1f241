/*
 * Hosts the wellness questionnaire screen. It reads a questionnaire id and a saved response id
 * from the launching intent and puts a WellnessQuestionnaireFragment built from them into
 * R.id.fragment_container. Back press and the toolbar home button both go through one confirmation
 * dialog. Choosing Leave calls saveResponses(false) on the fragment and then finishes. Callers
 * start it through newIntent, so the extras use the keys that onCreate reads.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;

public class WellnessQuestionnaireActivity extends RLActivity {
    private static final String QUESTIONNAIRE_ID_EXTRA = "questionnaireId";
    private static final String SAVED_QUESTIONNAIRE_RESPONSE_ID_EXTRA = "savedQuestionnaireResponseId";

    private WellnessQuestionnaireFragment fragment;

    /**
     * Choosing Leave saves while the fragment is still attached, then finishes. Cancel only closes
     * the dialog, and the screen stays open.
     */
    private void confirmBeforeFinishing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Close report?");

        builder.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                fragment.saveResponses(false);
                finish();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public static Intent newIntent(Activity activity, long questionnaireId, long savedQuestionnaireResponseId) {
        Intent intent = new Intent(activity, WellnessQuestionnaireActivity.class);
        intent.putExtra(QUESTIONNAIRE_ID_EXTRA, questionnaireId);
        intent.putExtra(SAVED_QUESTIONNAIRE_RESPONSE_ID_EXTRA, savedQuestionnaireResponseId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        confirmBeforeFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wellness_questionnaire);

        setupToolbar();

        // A missing extra reads as 0.
        long questionnaireId = getIntent().getLongExtra(QUESTIONNAIRE_ID_EXTRA, 0);
        long savedQuestionnaireResponseId = getIntent().getLongExtra(SAVED_QUESTIONNAIRE_RESPONSE_ID_EXTRA, 0);

        // A recreated activity keeps the fragment restored from its saved state.
        fragment = (WellnessQuestionnaireFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            // The fragment is added only when none exists yet, which avoids stacking a second
            // questionnaire on top of the restored one.
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            fragment = WellnessQuestionnaireFragment.newInstance(questionnaireId, savedQuestionnaireResponseId);
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow asks for the same confirmation instead of closing at once.
            // Returning true marks the event as handled.
            case android.R.id.home:
                confirmBeforeFinishing();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
