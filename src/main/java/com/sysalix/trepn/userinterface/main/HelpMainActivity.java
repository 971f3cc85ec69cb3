/*
 * Lists the help topic labels from a string array and hands taps on the list to
 * HelpItemClickListener. The toolbar up button finishes the activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sysalix.trepn.R;

public class HelpMainActivity extends android.support.v7.app.AppCompatActivity {

	private ListView listView;
	private Toolbar toolbar;

	public void initHelpList() {
		setContentView(R.layout.help_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getString(R.string.help_title));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		String[] titles = getResources().getStringArray(R.array.help_button_labels);
		// Each row is inflated from help_list_item, with the label placed in its list_item_text
		// view.
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.help_list_item, R.id.list_item_text,
				titles);
		// The list is looked up by the platform id android.R.id.list, which the help_main layout
		// must use.
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HelpItemClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHelpList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
