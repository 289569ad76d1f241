/*
 * Tests the location picker as the match details screen opens it. Geocoder answers come from the
 * GeocoderAnswers shadow through one static list, which setUp resets to a single Sydney address
 * and which some tests set to null for a while. A location can be picked from the recent list,
 * found by typing a search, or taken from the current position. After each pick, picked() waits
 * for the screen to finish and loads the chosen location by the id in its result.
 */
package com.jalrimex.jalrimex.activities.matches.details.locations;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.matches.details.Screens;
import com.jalrimex.jalrimex.common.model.RLLocationManager;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswers.class)
public class PickLocationActivityTest {

    /**
     * Set by start() and read by picked().
     */
    private PickLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Reset before each test because the list is static and tests replace it.
        GeocoderAnswers.addresses = Collections.singletonList(address("1 Park Road", "Sydney"));
    }

    /**
     * Every address made here has the same coordinates, and only its line and locality differ.
     */
    private static Address address(String line, String locality) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setLatitude(-33.87);
        address.setLongitude(151.21);
        return address;
    }

    /** The picker as the match details screen opens it. */
    private PickLocationActivity start() {
        MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class).setup().get();
        details.findViewById(R.id.location_text_view).performClick();
        activity = Screens.next(details, PickLocationActivity.class);
        return activity;
    }

    /**
     * Polls until the screen finishes instead of checking at once, then loads the location whose
     * id the result carries.
     */
    private RLLocation picked() throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long id = shadowOf(activity).getResultIntent().getLongExtra(PickLocationActivity.LOCATION_ID_INTENT_RESULT, -1);
        return RLLocation.getDao().queryForId(id);
    }

    @Test
    public void picksARecentLocation() throws Exception {
        // Created before the picker opens, so it appears as row 0 with its address line as the
        // label.
        RLLocation recent = RLLocationManager.createLocation(address("Oval Lane", "Perth"));
        RecyclerView list = start().findViewById(R.id.recycler_view);
        assertEquals("Oval Lane", ((TextView) Screens.row(list, 0).findViewById(R.id.label_text_view)).getText().toString());

        Screens.clickRow(list, 0, R.id.select_button);
        assertEquals(recent.getId(), picked().getId());
    }

    @Test
    public void findsALocationByTyping() throws Exception {
        start();
        // Tapped as a view, so listeners set on the menu item itself run too.
        Screens.clickToolbarItem(activity, R.id.search_item);
        ViewGroup searchView = activity.findViewById(R.id.search_view);
        ((EditText) searchView.getChildAt(0)).setText("Park");
        RecyclerView results = activity.findViewById(R.id.search_results_recycler_view);
        // The one result is the Sydney address.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        // a geocoder may answer null for no matches
        List<Address> found = GeocoderAnswers.addresses;
        // A null answer must leave the results empty rather than fail.
        GeocoderAnswers.addresses = null;
        ((EditText) searchView.getChildAt(0)).setText("Nowhere");
        waitFor(() -> results.getAdapter().getItemCount() == 0);
        // Restored so that typing "Park" again gives one result to select.
        GeocoderAnswers.addresses = found;
        ((EditText) searchView.getChildAt(0)).setText("Park");
        waitFor(() -> results.getAdapter().getItemCount() == 1);

        Screens.clickRow(results, 0, R.id.select_button);
        RLLocation location = picked();
        assertEquals("1 Park Road", location.getAddressLine1());
        assertEquals("Sydney", location.getSuburb());
    }

    @Test
    public void takesTheCurrentPosition() throws Exception {
        // The single row is the "No recent locations" one.
        RecyclerView list = start().findViewById(R.id.recycler_view);
        // This host has no Play services: no fix comes, and the list offers no current location,
        // only its "No recent locations" row.
        assertEquals(1, list.getAdapter().getItemCount());
        // What the connected location client gives on a device, with the permission granted.
        activity.locationServicesEnabled = true;
        activity.currentLocation = new Location("fused");
        activity.currentLocation.setLatitude(-33.87);
        activity.currentLocation.setLongitude(151.21);
        ((PickLocationRecyclerViewAdapter) list.getAdapter()).reloadFromDatabase();

        // a geocoder with no answer at all says so
        List<Address> found = GeocoderAnswers.addresses;
        // With no geocoder answer, selecting the current location shows an error dialog instead of
        // finishing.
        GeocoderAnswers.addresses = null;
        Screens.clickRow(list, 0, R.id.select_button);
        waitFor(() -> Screens.dialogText().contains("Error locating current location"));
        GeocoderAnswers.addresses = found;

        // With the answer restored, the same row picks the Sydney address.
        Screens.clickRow(list, 0, R.id.select_button);
        assertEquals("1 Park Road", picked().getAddressLine1());
    }
}
