/*
 * Shows the saved questionnaire responses in a RecyclerView, with an empty layout when there are
 * none. The fragment's lifecycle fixes the order of setup: onCreateView finds the views,
 * onActivityCreated builds the adapter, and onResume then reloads from the database. The adapter
 * must exist before onResume and before any refresh callback. Swipe-to-refresh fetches responses
 * through APIManager and, on success, rereads the local database. The shared main FAB is hidden
 * while this fragment is shown.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.networking.APIManager;

public class WellnessAnswersFragment extends Fragment {

    /**
     * Receives interactions forwarded by onButtonPressed.
     */
    private OnFragmentInteractionListener mListener;

    protected RecyclerView recyclerView;
    protected View emptyLayout;

    private WellnessAnswersRecyclerViewAdapter wellnessAnswersRecyclerViewAdapter;

    private FloatingActionButton fab;

    public WellnessAnswersFragment() {

    }

    public static WellnessAnswersFragment newInstance() {
        WellnessAnswersFragment fragment = new WellnessAnswersFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter keeps the hosting activity, which it uses to inflate rows and to start
        // report screens.
        wellnessAnswersRecyclerViewAdapter = new WellnessAnswersRecyclerViewAdapter(getActivity(), this);

        recyclerView.setAdapter(wellnessAnswersRecyclerViewAdapter);

        // The FAB is looked up in this fragment's own view after creation and hidden.
        fab = getView().findViewById(R.id.main_fab);
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wellness_answers, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On success the spinner stops and the list is rebuilt from the database. On
                // failure only the spinner stops and the rows already shown stay, with the error
                // message unused.
                APIManager.fetchQuestionResponses(getActivity(), new APIManager.Callback() {
                    @Override
                    public void success() {
                        swipeRefreshLayout.setRefreshing(false);
                        wellnessAnswersRecyclerViewAdapter.reloadFromDatabase(recyclerView, emptyLayout);
                    }

                    @Override
                    public void failure(String errorMessage) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the list every time the screen returns to the foreground, for example after a
        // report opened from a row is closed.
        wellnessAnswersRecyclerViewAdapter.reloadFromDatabase(recyclerView, emptyLayout);
    }

    /**
     * Callback through which an interaction in this fragment is passed
     * on to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
