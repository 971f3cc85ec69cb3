/*
 * Base for tutorial screens: subclasses supply the pages, and onCreate appends a closing page,
 * hands the pages to a view pager and builds one navigation button per page. The disabled button
 * marks the current page. currentPage, navigationButtons and handler are shared with the page
 * change listener, which moves that marker and finishes the activity once the closing page is
 * selected.
 */
package com.sysalix.trepn.userinterface.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;

import java.util.ArrayList;

public abstract class TutorialBaseActivity extends FragmentActivity {
	private TutorialPagerAdapter pagerAdapter;
	/**
	 * Index of the page whose button is disabled; it starts at 0 to match the state set at the end
	 * of onCreate.
	 */
	int currentPage = 0;
	ArrayList navigationButtons = new ArrayList();
	/**
	 * Created in onCreate on the main thread; the page change listener posts the delayed finish
	 * through it.
	 */
	Handler handler;

    protected abstract ArrayList createPages();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        handler = new Handler();

        ArrayList pages = createPages();
        // The closing page is always the last page, and selecting that index ends the tutorial.
        pages.add(new TutorialPageFragment(getString(R.string.tutorial_close_title), getString(R.string.tutorial_close_body)));
        final int lastPage = pages.size() - 1;

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        pagerAdapter = new TutorialPagerAdapter(this, this.getSupportFragmentManager(), pages);
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        if (pager != null) {
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new TutorialPageChangeListener(this, lastPage, pager));
        }

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout navigationBar =  (LinearLayout)findViewById(R.id.pager_navigation);
        if (navigationBar != null) {
			// Buttons are added in page order, so index i in navigationButtons matches page i and
			// the click listener for page i.
			for (int i = 0; i < pages.size(); i++) {
				ImageButton view = (ImageButton) inflater.inflate(R.layout.navigation_button, null);
				navigationBar.addView(view);
				view.setOnClickListener(new NavigationClickListener(this, pager, i));
				navigationButtons.add(view);
			}
		}

        ((ImageButton)navigationButtons.get(currentPage)).setEnabled(false);
    }
}
