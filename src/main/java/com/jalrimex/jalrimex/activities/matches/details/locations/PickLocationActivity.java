/*
 * Lets the user pick a location and returns its id in the result Intent. It shows stored
 * locations, with an optional current-location row, and swaps to geocoder search results while the
 * search view is open. onCreate builds the location client and onStart connects it. onConnected
 * checks or requests permission, sets locationServicesEnabled and fetches the current location;
 * onStop drops any pending update and disconnects. Every pick ends in
 * finishActivityResultWithLocation, with geocoder Addresses first turned into RLLocations by
 * RLLocationManager.
 */
package com.jalrimex.jalrimex.activities.matches.details.locations;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;
import com.jalrimex.jalrimex.common.model.RLLocationManager;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;
import com.jalrimex.jalrimex.helpers.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickLocationActivity extends RLActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Extra key under which the picked location's id is returned.
     */
    public static final String LOCATION_ID_INTENT_RESULT = "location_id";
    /**
     * Last known fix. It stays null until a fix arrives, and pickCurrentLocation refuses to
     * proceed without it.
     */
    protected Location currentLocation;
    /**
     * The list adapter reads this to decide whether a current-location row leads the list. It is
     * set only after permission is confirmed or granted.
     */
    protected boolean locationServicesEnabled;
    private PickLocationRecyclerViewAdapter recyclerViewAdapter;
    private GoogleApiClient apiClient;
    /**
     * Kept so the single-update request can be removed, either after its first fix or in onStop.
     */
    private LocationListener locationListener;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's request.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 8573;
    private MaterialSearchView searchView;

    /**
     * Sets RESULT_OK with the location id, then closes the activity.
     */
    private void finishActivityResultWithLocation(RLLocation location) {
        Intent data = new Intent();
        data.putExtra(LOCATION_ID_INTENT_RESULT, location.getId());
        setResult(RESULT_OK, data);
        finish();
    }

    private void getCurrentLocation() {

        // Returns early only when neither fine nor coarse permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Needs a connected client; it is reached only from onConnected or after permission is
        // granted while connected.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (currentLocation != null) {
            // Refreshes the list so its rows reflect the now-enabled current-location row.
            recyclerViewAdapter.reloadFromDatabase();
            return;
        }

        // No last known location, so wait for a single location update
        LocationRequest locationRequest = new LocationRequest();
        // Updates are requested every 3000 ms at high accuracy, but the listener keeps only the
        // first one.
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                currentLocation = location;
                recyclerViewAdapter.reloadFromDatabase();
                // Unregisters after the first fix, so exactly one update is used.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            }
        };
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
    }

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, PickLocationActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first and leaves the activity only when no search is open.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Before Android 6.0, permissions are granted at install time, so there is no runtime
        // request and the current-location row is enabled at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationServicesEnabled = true;
            getCurrentLocation();
            return;
        }

        // Both fine and coarse permission must already be granted to skip the request.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationServicesEnabled = true;
            getCurrentLocation();
            return;
        }

        // Requests permission only when no rationale is due for either permission. Otherwise
        // nothing is requested, and locationServicesEnabled stays false, so no current-location
        // row appears.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, ACCESS_FINE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        setupToolbar();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new PickLocationRecyclerViewAdapter(this);
        recyclerView.setAdapter(recyclerViewAdapter);

        RecyclerView searchResultsRecyclerView = findViewById(R.id.search_results_recycler_view);
        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LocationIncrementalSearchResultsAdapter searchResultsAdapter = new LocationIncrementalSearchResultsAdapter(this);
        searchResultsRecyclerView.setAdapter(searchResultsAdapter);

        searchView = findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke is forwarded; the search adapter collapses terms typed during a
                // running lookup.
                searchResultsAdapter.resultsForSearchTerm(newText);
                return false;
            }
        });

        final LinearLayout previousLocationsLayout = findViewById(R.id.previous_locations_layout);
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // While searching, the search results replace the previous-locations list; closing
                // the search restores it.
                previousLocationsLayout.setVisibility(View.GONE);
                searchResultsRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                previousLocationsLayout.setVisibility(View.VISIBLE);
                searchResultsRecyclerView.setVisibility(View.GONE);
            }
        });

        // The client is built once per activity instance; onStart and onStop only connect and
        // disconnect it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search_item);
        // Attaches the search view to the menu item, so tapping the item opens the search.
        searchView.setMenuItem(searchItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode != ACCESS_FINE_LOCATION_REQUEST_CODE) {
            return;
        }

        // Only the first grant result is checked, which is the fine-location permission in the
        // requested array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationServicesEnabled = true;
            getCurrentLocation();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location permission not granted");
            builder.setMessage("Won't be able to set location based on current location without location permissions");
            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads stored locations on every resume.
        recyclerViewAdapter.reloadFromDatabase();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            // A successful connection leads to onConnected.
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending single-update request before disconnecting the client it was
        // registered with, which must still be connected to take the request.
        if (locationListener != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public void pickCurrentLocation() {

        // Picking the current location needs both a fix and enabled location services; otherwise
        // an alert is shown and nothing else happens.
        if (currentLocation == null || !locationServicesEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Could not get current location");
            builder.setMessage("Have you allowed enabled location services for JalriMex?");
            builder.setPositiveButton("OK", null);
            builder.show();
            return;
        }

        // Shows a progress dialog during reverse geocoding; it is dismissed in onPostExecute.
        final ProgressDialog progress = ProgressDialog.show(this, "Locating", "Please wait...");
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        new AsyncTask<Location, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Location... params) {
                try {
                    // Reads the currentLocation field rather than the passed parameter, and asks
                    // for up to 20 addresses.
                    return geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 20);
                } catch (IOException ex) {
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {

                ViewHelper.dismissProgressDialog(progress);

                // A geocoder may answer null instead of an empty list.
                if (addresses == null || addresses.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PickLocationActivity.this);
                    builder.setTitle("Error locating current location");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                // Only the first address is used and saved as a new RLLocation before being
                // returned.
                RLLocation location = RLLocationManager.createLocation(addresses.get(0));
                finishActivityResultWithLocation(location);
            }
        }.execute(currentLocation);
    }

    public void pickLocation(Address address) {
        // Converts a search result into a stored location, then returns its id.
        finishActivityResultWithLocation(RLLocationManager.createLocation(address));
    }

    public void pickLocation(RLLocation location) {
        finishActivityResultWithLocation(location);
    }
}
