package com.torvelin.fitjournal_ru.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvelin.fitjournal_ru.Constants;
import com.torvelin.fitjournal_ru.R;

/**
 * The user's note, kept in the "note" setting as it is typed. The home screen shows it.
 */
public class NotesFragment extends BaseFragment {

    private EditText note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes, container, false);
        getActivity().setTitle(mScreenTitles[5]);

        note = (EditText) rootView.findViewById(R.id.note_text);
        note.setText(mSettings.getString(Constants.NOTE, ""));
        // Added after the stored text is set, so only the user's edits are written back.
        note.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editor = mSettings.edit();
                editor.putString(Constants.NOTE, s.toString());
                editor.apply();
            }
        });
        return rootView;
    }
}
