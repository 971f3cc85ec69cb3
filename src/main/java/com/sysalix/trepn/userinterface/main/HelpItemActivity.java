/*
 * Shows a single help entry chosen by an index in the launching intent's extras. The title and the
 * HTML body come from two parallel string arrays at that same index. The up button closes the
 * activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.sysalix.trepn.R;

public class HelpItemActivity extends android.support.v7.app.AppCompatActivity {

	private Toolbar toolbar;

	public void loadHelpItem() {
		setContentView(R.layout.help_item_contents);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getString(R.string.help_title));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The index is read under a key taken from a string resource; if the key is absent,
			// getInt yields 0, so the first entry is shown.
			int index = extras.getInt(getResources().getString(
					R.string.help_item_index_key));
			String[] titles = getResources().getStringArray(R.array.help_titles);
			String[] contents = getResources().getStringArray(
					R.array.help_contents);
			// The index must fit both arrays; otherwise the title and content views are left as
			// the layout defines them.
			if (index >= 0 && index < titles.length
					&& index < contents.length) {
				String title = titles[index];
				TextView titleView = (TextView) findViewById(R.id.help_item_title);
				titleView.setText(title);

				String text = contents[index];
				TextView contentsView = (TextView) findViewById(R.id.help_item_content);
				// The entry text is parsed as HTML, and LinkMovementMethod makes the links in it
				// respond to taps.
				contentsView.setText(Html.fromHtml(text));
				contentsView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadHelpItem();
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
