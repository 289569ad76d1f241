/*
 * Stores a location as a row in locations through OrmLite: address parts, optional coordinates, an
 * order value and a lazy collection of the Match rows that refer to it. addressLine1 doubles as
 * the location's name, since getName and setName read and write the same field as the address-line
 * accessors. getSingleLineAddress puts addressLine1 in front of getAddressDetails, which joins
 * suburb, state, postcode and country through the private helper addToStringBuilder.
 */
package com.jalrimex.jalrimex.common.model.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "locations")
public class RLLocation {

	@DatabaseField(columnName = "_id", generatedId = true)
	private long id;
	@DatabaseField
	private String addressLine1;
	@DatabaseField
	private String suburb;
	@DatabaseField
	private String state;
	@DatabaseField
	private String postcode;
	@DatabaseField
	private String country;
	@DatabaseField
	private Double latitude;
	@DatabaseField
	private Double longitude;
	@DatabaseField
	private Long order;
    /**
     * Not loaded with the location; iterating it queries the Match rows whose foreign RLLocation
     * field points at this id.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Match> matches;

	public static RuntimeExceptionDao<RLLocation, Long> getDao() {
		return DatabaseHelper.getInstance().getLocationDao();
	}

	private void addToStringBuilder(StringBuilder addressStringBuilder, String addressToAdd) {
		// Adds a separator before each part once the builder holds at least two characters, unless
		// it already ends in ", ".
		if (addressStringBuilder.length() > 1) {
			if (!TextUtils.equals(addressStringBuilder.substring(addressStringBuilder.length() - 2, addressStringBuilder.length()), ", ")) {
				addressStringBuilder.append(", ");
			}
		}
		// The separator test runs before this emptiness test, so an empty part leaves a ", " that
		// the next part reuses; parts "A", null, "B" give "A, B", but a trailing empty part leaves
		// the text ending in ", ".
		if (!TextUtils.isEmpty(addressToAdd)) {
			addressStringBuilder.append(addressToAdd);
		}
	}

	public String getAddressDetails() {
		StringBuilder addressStringBuilder = new StringBuilder();
		// The order of these calls is the order of the output: suburb, state, postcode, country.
		addToStringBuilder(addressStringBuilder, getSuburb());
		addToStringBuilder(addressStringBuilder, getState());
		addToStringBuilder(addressStringBuilder, getPostcode());
		addToStringBuilder(addressStringBuilder, getCountry());
		return addressStringBuilder.toString();
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getCountry() {
		return country;
	}

	public long getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

    public ForeignCollection<Match> getMatches() {
        return matches;
    }

	public String getName() {
		return addressLine1;
	}

	public Long getOrder() {
		return order;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getSingleLineAddress() {
		StringBuilder addressStringBuilder = new StringBuilder();
		// A null first line is skipped, so a location without one starts directly with its
		// details.
		if (getAddressLine1() != null) {
			addressStringBuilder.append(getAddressLine1());
		}

		// The separator goes in only when a first line was written, whatever getAddressDetails
		// returns.
		if (addressStringBuilder.length() > 0) {
			addressStringBuilder.append(", ");
		}

		addressStringBuilder.append(getAddressDetails());
		return addressStringBuilder.toString();
	}

	public String getState() {
		return state;
	}

	public String getSuburb() {
		return suburb;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

    public void setMatches(ForeignCollection<Match> matches) {
        this.matches = matches;
    }

	public void setName(String name) {
		// Writes addressLine1, so setting a name replaces the first address line and
		// setAddressLine1 replaces the name.
		this.addressLine1 = name;
	}

	public void setOrder(Long order) {
		this.order = order;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}
}
