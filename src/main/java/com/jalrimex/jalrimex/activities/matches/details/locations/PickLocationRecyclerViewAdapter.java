/*
 * Lists stored locations in descending "order". A current-location row comes first when the
 * activity's locationServicesEnabled is true, and a single empty row is shown when nothing else
 * would appear. getItemCount, getItemViewType and onBindViewHolder all derive from the list size
 * and that flag, so they must stay consistent. The list is refreshed through reloadFromDatabase.
 */
package com.jalrimex.jalrimex.activities.matches.details.locations;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickLocationRecyclerViewAdapter extends RecyclerView.Adapter<PickLocationViewHolder> {

    private static final int EMPTY_VIEW_TYPE = 0;
    private static final int CURRENT_LOCATION_VIEW_TYPE = 1;
    private static final int LOCATION_VIEW_TYPE = 2;

    private final PickLocationActivity pickLocationActivity;
    /**
     * Replaced wholesale on each reload, and starts empty.
     */
    private List<RLLocation> locations = new ArrayList<>();

    public PickLocationRecyclerViewAdapter(PickLocationActivity pickLocationActivity) {
        this.pickLocationActivity = pickLocationActivity;
    }

    @Override
    public int getItemCount() {
        // For example, 3 locations with services enabled give 4 rows; 3 with services disabled
        // give 3. With no locations, disabled gives 1 empty row, and enabled gives 1
        // current-location row.
        int itemCount = locations.size();
        if (itemCount == 0 && !pickLocationActivity.locationServicesEnabled) {
            return 1;
        }
        if (pickLocationActivity.locationServicesEnabled) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        // With no stored locations and no location services, the only row is the empty
        // placeholder.
        if (locations.size() == 0 && !pickLocationActivity.locationServicesEnabled) {
            return EMPTY_VIEW_TYPE;
        }

        if (pickLocationActivity.locationServicesEnabled && position == 0) {
            return CURRENT_LOCATION_VIEW_TYPE;
        }

        return LOCATION_VIEW_TYPE;
    }

    public void reloadFromDatabase() {
        try {
            // Passing false orders the rows by the "order" column in descending order.
            locations = RLLocation.getDao().queryBuilder().orderBy("order", false).query();
        } catch (SQLException e) {
            // Keep the previously loaded locations
        }
        // Notifies even after a failed query, so the rows reflect any change in
        // locationServicesEnabled.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PickLocationViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if (viewType == EMPTY_VIEW_TYPE) {
            holder.onBind("No recent locations");
            return;
        }

        else if (viewType == CURRENT_LOCATION_VIEW_TYPE) {
            holder.onBindCurrentLocation(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickLocationActivity.pickCurrentLocation();
                }
            });
            return;
        }

        // The first row is the current location when location services are enabled
        int locationIndex = position;
        // Shifts past the leading current-location row; with services enabled, position 2 maps to
        // locations index 1.
        if (pickLocationActivity.locationServicesEnabled) {
            locationIndex--;
        }

        final RLLocation location = locations.get(locationIndex);
        holder.onBind(location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickLocationActivity.pickLocation(location);
            }
        });
    }

    @Override
    public PickLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The empty row uses cell_empty, while current-location and stored rows both use
        // cell_location.
        if (viewType == EMPTY_VIEW_TYPE) {
            View view = pickLocationActivity.getLayoutInflater().inflate(R.layout.cell_empty, parent, false);
            return new PickLocationViewHolder(pickLocationActivity, view);
        }

        View view = pickLocationActivity.getLayoutInflater().inflate(R.layout.cell_location, parent, false);
        return new PickLocationViewHolder(pickLocationActivity, view);
    }
}
