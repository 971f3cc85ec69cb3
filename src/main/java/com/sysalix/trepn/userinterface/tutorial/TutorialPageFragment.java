package com.sysalix.trepn.userinterface.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysalix.trepn.R;

public class TutorialPageFragment extends Fragment {
	/**
	 * Used by the framework when it re-creates the page, which then keeps its saved arguments.
	 */
	public TutorialPageFragment() {
	}

	/**
	 * Title and body are set only through this constructor, kept in the arguments and shown
	 * unchanged.
	 */
	public TutorialPageFragment(final String title, final String body) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("body", body);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		// attachToRoot is false because the pager adds the returned view itself.
		View rootView = inflater.inflate(R.layout.tutorial_text, container, false);

		TextView titleTextView = ((TextView) rootView.findViewById(R.id.title));
		titleTextView.setText(getArguments().getString("title"));

		TextView bodyTextView = ((TextView) rootView.findViewById(R.id.body));
		bodyTextView.setText(getArguments().getString("body"));

		return rootView;
	}
}
