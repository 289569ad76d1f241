package com.jalrimex.jalrimex.activities;

import androidx.fragment.app.Fragment;

/**
 * Base of the watch's timer pages: hooks for ambient mode and for the page being shown, which do
 * nothing unless a page overrides them.
 */
public class RLWearFragment extends Fragment {

    public void onAmbientStateChanged(boolean enteredAmbient) {
    }

    public void onAmbientUpdate() {
    }

    public void onPageSelected() {
    }
}
