/*
 * Screen offering the paid edition of the app. It inflates the layout and, once the activity
 * exists, sets the title and wires the buy button to open that edition's store page.
 */
package com.torvelin.fitjournal_ru.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvelin.fitjournal_ru.R;

public class GetProFragment extends BaseFragment {

	private Button getPro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_get_pro, container, false);
		getPro = (Button) rootView.findViewById(R.id.buy_pro);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(resources.getString(R.string.drawer_get_pro));
		getPro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 final String appPackageName = "com.torvelin.fitjournal_pro";
			        try {
			            // Tries the market: URI first. If no installed app handles it,
			            // startActivity throws ActivityNotFoundException and the same page is
			            // opened as an http address instead.
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			        } catch (ActivityNotFoundException anfe) {
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			        }
			}
		});
	}
}
