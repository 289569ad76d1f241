/*
 * Shows geocoder matches for the text typed into the search view and passes a tapped match to the
 * activity. resultsForSearchTerm records the latest term and starts a background lookup only when
 * none is running. When a lookup finishes, onPostExecute replaces the list and refreshes the rows;
 * if the term changed in the meantime, it starts one more lookup for the latest term. Terms typed
 * while a lookup runs are therefore collapsed into a single follow-up lookup. Rows use
 * cell_location and are bound by PickLocationViewHolder.
 */
package com.jalrimex.jalrimex.activities.matches.details.locations;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationIncrementalSearchResultsAdapter extends RecyclerView.Adapter<PickLocationViewHolder> {

    private final PickLocationActivity pickLocationActivity;
    private final Geocoder geocoder;
    /**
     * Latest term requested; the finished task compares it with its own term to decide whether
     * another lookup is needed.
     */
    private String currentSearchTerm;
    private List<Address> addresses = new ArrayList<>();
    /**
     * True while a lookup is in flight. It is set on the background thread and cleared in
     * onPostExecute.
     */
    private boolean searchIsRunning;

    public LocationIncrementalSearchResultsAdapter(PickLocationActivity pickLocationActivity) {
        this.pickLocationActivity = pickLocationActivity;
        geocoder = new Geocoder(pickLocationActivity, Locale.getDefault());
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void resultsForSearchTerm(String searchTerm) {

        currentSearchTerm = searchTerm;

        // While a lookup runs, only the term is stored. For example, typing "a", "ab" and "abc"
        // while "a" is looked up leads to one follow-up lookup, for "abc" only.
        if (searchIsRunning) {
            return;
        }

        IncrementalSearchAsyncTask task = new IncrementalSearchAsyncTask();
        task.execute(searchTerm);
    }

    @Override
    public void onBindViewHolder(PickLocationViewHolder holder, int position) {
        holder.onBind(addresses.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current list at click time, using the position captured when the row
                // was bound.
                pickLocationActivity.pickLocation(addresses.get(position));
            }
        });
    }

    @Override
    public PickLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = pickLocationActivity.getLayoutInflater().inflate(R.layout.cell_location, parent, false);
        return new PickLocationViewHolder(pickLocationActivity, view);
    }

    private class IncrementalSearchAsyncTask extends AsyncTask<String, Void, List<Address>> {

        private String searchTerm;

        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                searchIsRunning = true;
                searchTerm = params[0];
                // Asks for at most 20 matches; an IOException yields an empty list.
                return geocoder.getFromLocationName(searchTerm, 20);
            } catch (IOException ex) {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Address> foundAddresses) {
            // A geocoder may answer null for no matches, which shows as an empty list.
            addresses = (foundAddresses == null) ? new ArrayList<Address>() : foundAddresses;
            notifyDataSetChanged();
            searchIsRunning = false;

            // The search term changed while this search was running, so search again
            if (!TextUtils.equals(currentSearchTerm, searchTerm)) {
                IncrementalSearchAsyncTask task = new IncrementalSearchAsyncTask();
                task.execute(currentSearchTerm);
            }
        }
    }
}
