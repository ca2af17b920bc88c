package com.torvelin.fitjournal_ru.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelin.fitjournal_ru.R;

/**
 * The app's name and version (the same version text as the feedback mail's subject).
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        getActivity().setTitle(resources.getString(R.string.settings_about));
        return rootView;
    }
}
