/*
 * Supplies the list of applications to profile. loadItems builds a flat list: a header for
 * recently profiled apps, those apps read from shared preferences, a second header, and every
 * launchable app sorted by display name. Headers are CategoryItem entries that report themselves
 * unselectable, so isEnabled disables them while ApplicationItem rows stay clickable.
 * getApplicationInfo maps a tapped position back to its app and returns null for headers.
 * reloadItems rebuilds the list but leaves notifying the view to the caller.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.userinterface.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList items;

	public ApplicationListAdapter(Context context) {
		this.context = context;
		// loadItems runs in the constructor, so the list always holds at least the two headers; it
		// queries the package manager on the calling thread.
		this.items = loadItems();
	}

	final Context getContext() {
		return context;
	}

	public ApplicationInfo getApplicationInfo(int position) {
		ListItem item = (ListItem) items.get(position);
		// Header rows are CategoryItem instances, so tapping one returns null here; for example,
		// position 0 is always the recently profiled header.
		if (item == null || !(item instanceof ApplicationItem)) {
			// User selected invalid item
			return null;
		}
		ApplicationItem application = (ApplicationItem) item;
		return application.getApplicationInfo();
	}

	public ArrayList loadItems() {
	    PackageManager pm = getContext().getPackageManager();

	    ArrayList items = new ArrayList();
	    items.add(new CategoryItem(this, getContext(),  getContext().getResources().getString(R.string.recently_profiled_applications)));

	    SharedPreferences sharedPrefs = getContext()
	        .getSharedPreferences(
	            getContext().getResources().getString(R.string.preferences_saved_recently_profiled_applications),
	            Context.MODE_PRIVATE);

	    // Iterate over saved applications
	    int maxApplications = getContext().getResources().getInteger(R.integer.preferences_max_recently_profiled_applications);
	    // Recent apps are stored under the keys "0" up to one less than the maximum; an entry
	    // whose package cannot be found is skipped, so this section may hold fewer rows.
	    for (int i = 0; i < maxApplications; i++) {
	      String app = sharedPrefs.getString(String.valueOf(i), "");
	      try {
	        ApplicationInfo appInfo = pm.getApplicationInfo(app, 0);
	        items.add(new ApplicationItem(this, appInfo));
	      } catch (PackageManager.NameNotFoundException e) {
	          // We failed to load the application - skip it and keep going.
	      }
	    }

	    // Get all applications on the device
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Only activities in the launcher category are listed, so apps without a launcher entry
	    // are left out, and an app with several launcher activities appears once per activity.
	    List apps = pm.queryIntentActivities(intent, 0);
	    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

	    items.add(new CategoryItem(this, getContext(),
	        getContext().getResources().getString(R.string.installed_applications)));

	    for (ResolveInfo app : (List<ResolveInfo>) apps) {
	      // The comparison is by uid, so any package sharing this app's uid is dropped too.
	      ApplicationInfo appInfo = app.activityInfo.applicationInfo;
	      // Exclude TREPN application
	      if (appInfo.uid != getContext().getApplicationInfo().uid) {
	        items.add(new ApplicationItem(this, appInfo));
	      }
	    }

	    return items;
	  }

	/**
	 * Rebuilds the list from preferences and the package manager; call notifyDataSetChanged
	 * afterwards so the list view redraws.
	 */
	public void reloadItems() {
		items = loadItems();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no views are recycled.
		return ((ListItem) items.get(position)).createView();
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false for headers, which keeps them from being clicked.
		return ((ListItem) items.get(position)).isSelectable();
	}
}
