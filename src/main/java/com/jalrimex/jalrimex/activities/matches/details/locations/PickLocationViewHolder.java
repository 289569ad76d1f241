/*
 * Holds one row's label, details text and select button. The adapters bind it as a status line, a
 * current-location row, a geocoder Address or a stored RLLocation. An Address label combines the
 * feature name and the first address line. Its details join locality, admin area, postcode and
 * country with ", ", skipping empty parts. The details view is hidden when it has no text.
 */
package com.jalrimex.jalrimex.activities.matches.details.locations;

import android.app.Activity;
import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;

public class PickLocationViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;
    private final TextView detailsTextView;
    private final Button selectButton;
    private final Activity activity;

    /**
     * Looks up the label, details and button views once, by id, from the inflated row.
     */
    public PickLocationViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        textView = itemView.findViewById(R.id.label_text_view);
        detailsTextView = itemView.findViewById(R.id.details_text_view);
        selectButton = itemView.findViewById(R.id.select_button);
    }

    // Appends the string, adding a ", " separator unless the builder already ends with one
    private void addToStringBuilder(StringBuilder builder, String string) {
        // A separator goes before each non-empty value after the first, and an empty value adds
        // nothing. For example, locality "A1", area null, postcode "B2" and country null give
        // "A1, B2".
        if (builder.length() > 0 && !TextUtils.isEmpty(string) && !builder.toString().endsWith(", ")) {
            builder.append(", ");
        }
        if (!TextUtils.isEmpty(string)) {
            builder.append(string);
        }
    }

    /**
     * Sets only the label; used for the empty-list placeholder.
     */
    public void onBind(String status) {
        textView.setText(status);
    }

    /**
     * The label is fixed, and the button triggers picking the current location.
     */
    public void onBindCurrentLocation(View.OnClickListener listener) {
        textView.setText("Current location");
        selectButton.setOnClickListener(listener);
    }

    public void onBind(Address address, View.OnClickListener listener) {
        // The listener is set before the null check, so a reused holder never keeps an earlier
        // row's listener.
        selectButton.setOnClickListener(listener);

        if (address == null) {
            return;
        }

        StringBuilder textViewStringBuilder = new StringBuilder();
        String featureName = address.getFeatureName();
        addToStringBuilder(textViewStringBuilder, featureName);

        String addressLine = address.getAddressLine(0);
        // The first address line is added only when it differs from the feature name. For example,
        // "12" and "12 Main St" give "12, 12 Main St", while two equal values appear once.
        if (!TextUtils.equals(featureName, addressLine)) {
            addToStringBuilder(textViewStringBuilder, addressLine);
        }
        textView.setText(textViewStringBuilder.toString());

        StringBuilder detailsTextViewStringBuilder = new StringBuilder();
        addToStringBuilder(detailsTextViewStringBuilder, address.getLocality());
        addToStringBuilder(detailsTextViewStringBuilder, address.getAdminArea());
        addToStringBuilder(detailsTextViewStringBuilder, address.getPostalCode());
        addToStringBuilder(detailsTextViewStringBuilder, address.getCountryName());

        // Details are hidden when all four parts are empty.
        detailsTextView.setVisibility(detailsTextViewStringBuilder.length() > 0 ? View.VISIBLE : View.GONE);
        detailsTextView.setText(detailsTextViewStringBuilder.toString());
    }

    public void onBind(RLLocation location, View.OnClickListener listener) {
        selectButton.setOnClickListener(listener);

        if (location == null) {
            return;
        }

        textView.setText(location.getAddressLine1());

        String details = location.getAddressDetails();
        // Calls length() directly, so getAddressDetails must return a non-null string here.
        detailsTextView.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
        detailsTextView.setText(details);
    }
}
