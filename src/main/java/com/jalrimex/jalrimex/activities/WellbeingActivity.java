/*
 * Hosts the wellbeing reports screen. It sets up the toolbar and title, places a
 * WellnessAnswersFragment in the content container, and closes when the toolbar's Up button is
 * tapped.
 */
package com.jalrimex.jalrimex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.wellness.WellnessAnswersFragment;

public class WellbeingActivity extends RLActivity {

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, WellbeingActivity.class);
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is already in content_layout, so the container holds
        // one fragment at a time.
        fragmentTransaction.replace(R.id.content_layout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellbeing);
        setupToolbar();
        setTitle("Wellbeing Reports");
        // This runs on every onCreate, including recreation after a configuration change. A new
        // fragment then replaces any one the FragmentManager restored.
        setFragment(new WellnessAnswersFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the activity rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
