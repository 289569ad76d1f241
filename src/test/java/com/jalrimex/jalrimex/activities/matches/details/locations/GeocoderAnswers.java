package com.jalrimex.jalrimex.activities.matches.details.locations;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Geocoder's answers in these tests, for every Geocoder the screen makes. Robolectric's own
 * ShadowGeocoder keeps its answers per instance (the screen's are out of a test's reach) and on SDK
 * 35 doesn't serve the blocking getFromLocationName that the app calls.
 */
@Implements(Geocoder.class)
public class GeocoderAnswers {
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        return addresses;
    }
}
