/*
 * Builds locations from Android Address objects and gives each new one the next order value, so
 * the newest location has the highest order.
 */
package com.jalrimex.jalrimex.common.model;

import android.location.Address;

import com.jalrimex.jalrimex.common.model.dao.RLLocation;

import java.sql.SQLException;

public class RLLocationManager {
    public static RLLocation createLocation(Address address) {
        RLLocation rlLocation = new RLLocation();
        rlLocation.setAddressLine1(address.getAddressLine(0));
        rlLocation.setSuburb(address.getLocality());
        rlLocation.setState(address.getAdminArea());
        rlLocation.setCountry(address.getCountryName());
        rlLocation.setPostcode(address.getPostalCode());
        rlLocation.setLatitude(address.getLatitude());
        rlLocation.setLongitude(address.getLongitude());
        // The order is assigned before create, so create stores it along with the address fields.
        setAsLatestOrder(rlLocation);
        RLLocation.getDao().create(rlLocation);
        return rlLocation;
    }

    public static void setAsLatestOrder(RLLocation rlLocation) {
        try {
            // The new order is one more than the current highest. The first location gets 0, and a
            // highest row with a null order counts as 0, giving 1. Example: a highest order of 4
            // gives 5.
            RLLocation latestLocation = RLLocation.getDao().queryBuilder().orderBy("order", false).queryForFirst();
            if (latestLocation == null) {
                rlLocation.setOrder(0L);
            } else {
                rlLocation.setOrder((latestLocation.getOrder() != null ? latestLocation.getOrder() : 0L) + 1);
            }

            RLLocation.getDao().update(rlLocation);
        } catch (SQLException e) {
            // do nothing
        }
    }
}
