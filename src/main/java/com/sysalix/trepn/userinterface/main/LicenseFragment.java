/*
 * Shows the license text as a tab of the about screen, titled from a string resource. Its layout
 * is inflated without attaching, leaving placement to the fragment machinery.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysalix.trepn.R;

public class LicenseFragment extends AboutTabFragment {
  LicenseFragment(AboutActivity activity) {
    super(activity);
  }

  @Override
  public String getTitle() {
    return activity.getString(R.string.license_header);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.about_license, container, false);
    return v;
  }
}
