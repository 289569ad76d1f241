/*
 * Screen that collects a code and a description for a new foul code of one type and stores it. The
 * type arrives as a serializable intent extra set by newIntent and read in onCreate. The toolbar's
 * done item checks both fields, hands them to FoulCodeManager.create and closes the screen. The
 * list screen then picks up the new code when it reloads on resume.
 */
package com.jalrimex.jalrimex.activities.matches.details.foul_codes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;

public class CreateFoulCodeActivity extends RLActivity {
    /**
     * Key shared by newIntent and onCreate; both must use it for the type to arrive.
     */
    private static final String FOUL_CODE_TYPE_INTENT_PARAM = "foul_code_type";
    private FoulCodeType foulCodeType;

    public CreateFoulCodeActivity() {}

    public static Intent newIntent(Activity fromActivity, FoulCodeType foulCodeType) {
        Intent intent = new Intent(fromActivity, CreateFoulCodeActivity.class);
        intent.putExtra(FOUL_CODE_TYPE_INTENT_PARAM, foulCodeType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_foul_code);
        setupToolbar();
        // Without this extra, foulCodeType stays null and is passed to create as it is.
        foulCodeType = (FoulCodeType)getIntent().getSerializableExtra(FOUL_CODE_TYPE_INTENT_PARAM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_item) {
            EditText codeEditText = findViewById(R.id.code_edit_text);
            EditText descriptionEditText = findViewById(R.id.description_edit_text);

            String code = codeEditText.getText().toString();
            String description = descriptionEditText.getText().toString();

            // Both fields must be non-empty; text of only spaces passes, since TextUtils.isEmpty
            // tests only for null or zero length.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(description)) {
                new AlertDialog.Builder(this).setTitle("Validation error")
                        .setMessage("Please enter both code and description before adding")
                        .setPositiveButton("OK", null)
                        .show();
            }
            else {
                // The record is created and the screen closed only on valid input; on error the
                // dialog shows and the form stays open for correction.
                FoulCodeManager.create(code,
                        description,
                        foulCodeType);
                finish();
            }
            // The done item is reported as handled in both branches, so it never reaches the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
