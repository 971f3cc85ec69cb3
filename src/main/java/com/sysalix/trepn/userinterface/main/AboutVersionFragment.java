/*
 * Shows the app's version on the about screen: the page inflates its layout and fills the version
 * label with the version name read from the general settings.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;

public class AboutVersionFragment extends AboutTabFragment {
  AboutVersionFragment(AboutActivity activity) {
    super(activity);
  }

  @Override
  public String getTitle() {
    return activity.getString(R.string.about_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false keeps the inflater from attaching the view to the container, since the
    // fragment machinery attaches the returned view itself.
    View v = inflater.inflate(R.layout.about_main, container, false);

    TextView version = (TextView) v.findViewById(R.id.about_version);
    // The version label is optional in the layout; without it the rest of the page is shown
    // unchanged.
    if (version != null) {
      version.setText(AppPreferences.getInstance().getGeneralSettings().getVersionName(activity));
    }

    return v;
  }
}
