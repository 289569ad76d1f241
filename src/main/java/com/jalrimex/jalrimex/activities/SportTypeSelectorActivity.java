/*
 * Lets the user pick a sport type and saves it to the current user's profile. On creation it shows
 * a progress dialog and asks APIManager for the sport types. The success callback wraps the list
 * in StableArrayAdapter and attaches it to the ListView. Tapping a row sends that type's server id
 * through APIManager.updateCurrentUser, and the screen closes only when that update succeeds. The
 * one progressDialog is shared by both requests, and each callback dismisses it.
 */
package com.jalrimex.jalrimex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.SportType;
import com.jalrimex.jalrimex.networking.APIManager;

import java.util.List;

import org.json.JSONException;

public class SportTypeSelectorActivity extends RLActivity {

    /**
     * Stays null until the sport-type fetch succeeds, so until then the list has no adapter and no
     * rows to click.
     */
    private StableArrayAdapter adapter;
    private ListView listview;
    private ProgressDialog progressDialog;

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, SportTypeSelectorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_type_selector);

        setupToolbar();
        setTitle("Select Sport");

        listview = findViewById(R.id.list_view);

        // Cancelable, so the user can dismiss the spinner with Back while a request is pending;
        // dismissing it does not stop the request itself.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // getItemAtPosition reads from the adapter, so this is the SportType from the
                // fetched list at the tapped row.
                SportType sportType = (SportType) parent.getItemAtPosition(position);
                if (sportType != null) {
                    try {
                        progressDialog.show();
                        // On success the activity finishes and returns to its caller. On failure
                        // only the dialog is dismissed, and the list stays so another row can be
                        // tried.
                        APIManager.updateCurrentUser(SportTypeSelectorActivity.this, null,
                                sportType.getServerId(), new APIManager.Callback() {
                                    @Override
                                    public void success() {
                                        progressDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void failure(String message) {
                                        progressDialog.dismiss();
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The fetch starts after the click listener is attached, but clicks can only arrive once
        // the success callback has set the adapter.
        progressDialog.show();
        APIManager.fetchSportTypes(this, new APIManager.SportTypesCallback() {
            @Override
            public void failure(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void success(List<SportType> response) {
                progressDialog.dismiss();
                adapter = new StableArrayAdapter(SportTypeSelectorActivity.this,
                        android.R.layout.simple_list_item_1, response);
                listview.setAdapter(adapter);
            }
        });
    }

    private class StableArrayAdapter extends ArrayAdapter<SportType> {

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<SportType> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Items come from the response list that was passed to the constructor.
            final SportType sportType = getItem(position);

            // A null item falls back to ArrayAdapter's own rendering of the row.
            if (sportType == null) {
                return super.getView(position, convertView, parent);
            }

            // A recycled row is reused as it is. Only a new row is inflated, and it uses the same
            // built-in layout the adapter was created with.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            // The SportType is refreshed through its DAO each time its row is drawn, before its
            // name is read.
            SportType.getDao().refresh(sportType);

            TextView text = convertView.findViewById(android.R.id.text1);
            text.setText(sportType.getName());

            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up button closes this screen just as Back would.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
