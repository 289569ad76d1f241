/*
 * Hosts the settings screen. onCreate calls setupToolbar, inflates activity_user_profile and sets
 * the title to "Settings". On a fresh start it adds a UserProfileFragment to the fragment
 * container, and that fragment does all of the screen's work.
 */
package com.jalrimex.jalrimex.activities.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;

public class UserProfileActivity extends RLActivity {

    /**
     * Extra key that UserProfileFragment sets to true in this activity's result Intent when the
     * user logs out.
     */
    public static final String DID_LOGOUT_INTENT_PARAM = "did_logout";


    /**
     * Builds an explicit Intent with no extras. The logout flag only reaches the caller if this
     * Intent is started for a result.
     */
    public static Intent newIntent(Activity activity) {
        return new Intent(activity, UserProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setupToolbar();

        setTitle("Settings");

        // A new UserProfileFragment is placed in R.id.fragment_container only on a fresh start; a
        // recreated activity gets its fragment back from savedInstanceState.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            UserProfileFragment fragment = new UserProfileFragment();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

}
