package com.alverio.ictusocial.main;

import android.support.v4.app.Fragment;

/**
 * A page of the app. The activity that hosts it may listen for network errors.
 */
public class BaseFragment extends Fragment {

    /** Called when the page becomes the shown one. */
    public void onFragmentSelect() {
    }

    /**
     * A host implements this to show a network error raised by one of its pages.
     */
    public interface OnFragmentInteractionListener {
        void onNetworkError(String error);
    }
}
