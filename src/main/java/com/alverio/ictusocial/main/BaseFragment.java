package com.alverio.ictusocial.main;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A page of the app. The activity that hosts it may listen for network errors.
 */
public class BaseFragment extends Fragment {
    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /** Called when the page becomes the shown one. */
    public void onFragmentSelect() {
    }

    public interface OnFragmentInteractionListener {
        void onNetworkError(String error);
    }
}
