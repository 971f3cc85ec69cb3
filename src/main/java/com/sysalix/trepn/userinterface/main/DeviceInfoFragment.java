/*
 * Fills the about screen's device tab with the manufacturer, model and chipset name in upper case,
 * plus the Android release string, read from Build and the CPU platform singleton.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.CpuPlatform;

import java.util.Locale;

public class DeviceInfoFragment extends AboutTabFragment {
  DeviceInfoFragment(AboutActivity activity) {
    super(activity);
  }

  @Override
  public String getTitle() {
    return activity.getString(R.string.about_device_info);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so layout params declared on the root are not applied by the
    // container.
    View v = inflater.inflate(R.layout.dialog_device_info, null);

    TextView manufacturer = (TextView) v.findViewById(R.id.about_manufacturer);
    // Locale.US keeps upper-casing the same whatever the device language, which matters for
    // letters such as i under a Turkish locale.
    manufacturer.setText(Build.MANUFACTURER.toUpperCase(Locale.US));

    TextView model = (TextView) v.findViewById(R.id.about_model);
    model.setText(Build.MODEL.toUpperCase(Locale.US));

    TextView chipset = (TextView) v.findViewById(R.id.about_chipset);
    // getPlatformName returns null when getprop fails; the chipset is then left empty.
    String platform = CpuPlatform.getInstance().getPlatformName();
    chipset.setText(platform == null ? "" : platform.toUpperCase(Locale.US));

    TextView androidVersion = (TextView) v.findViewById(R.id.about_android_version);
    androidVersion.setText(Build.VERSION.RELEASE);

    return v;
  }
}
