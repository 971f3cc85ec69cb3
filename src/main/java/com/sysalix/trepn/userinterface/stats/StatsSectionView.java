/*
 * Shows one section of statistics, either the overall figures or those of a single app state. The
 * section has a header with a name and start/end times in seconds, followed by one
 * StatsCategoryView per MetricType. Each refresh call takes the registry for the current scope
 * from the StatsHolder, sorts its statistics and sends each visible one, under its read lock, to
 * the category view for its metric. A category view is created the first time its metric appears.
 * Category views stay in the order they first appeared.
 */
package com.sysalix.trepn.userinterface.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.data.model.TaskInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

class StatsSectionView extends LinearLayout {

	private View header;
	private StatsScope scope;
	/**
	 * A null appState means the overall section; it selects both the header text and how times are
	 * computed.
	 */
	private TaskInfo appState;
	
	/**
	 * MetricType to StatsCategoryView, so each metric gets one category block in this section.
	 */
	private final HashMap groupViews = new HashMap();	
	final SystemStatsView statsView;
	
	public StatsSectionView(SystemStatsView view, Context context, StatsScope scope) {
		super(context);
		this.statsView = view;
		this.appState = null;
		setScope(scope);
	}

	public StatsSectionView(SystemStatsView view, Context context, StatsScope scope, TaskInfo appState) {
		super(context);
		this.statsView = view;
		this.appState = appState;
		setScope(scope);
	}

	/**
	 * setScope is reached only from the constructors, so the header is built exactly once per
	 * view.
	 */
	private void setScope(StatsScope scope) {
		this.scope = scope;
		
		setOrientation(LinearLayout.VERTICAL);
		
		buildHeader();
	}

	private void buildHeader() {
		LayoutInflater inflater = (LayoutInflater) this.statsView.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.header = inflater.inflate(R.layout.stats_section, null);
		
		TextView name = (TextView) this.header.findViewById(R.id.name);
		if (appState != null) {
			if (appState.hasName()) {
				name.setText(appState.getName());
			} else {
				// An app state without a name is labelled by formatting its uid into a string
				// template.
				String template = getResources().getString(R.string.statistics_app_state_header_template);
				name.setText(String.format(template, appState.getUid()));
			}
		} else {
			name.setText(getResources().getString(R.string.statistics_overall_header));
		}
				
		updateTimes();
				
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(this.header, params);
	}
	
	final void updateTimes() {
		// Guards against the header not yet being inflated; buildHeader assigns it before calling
		// updateTimes.
		if (this.header != null) {
	        DecimalFormat df = new DecimalFormat();
	        df.setMinimumFractionDigits(2);
	        df.setMaximumFractionDigits(2);

	        double startTime = 0;
	        
	        // Times are stored in milliseconds and shown in seconds; for example 1500 becomes
	        // "1.50". For the overall section the start stays 0 and the end is the session uptime.
	        if (appState != null) {
	        	startTime = (double) appState.getStartTime() / 1000.0D;
	        }

	        double endTime = 0;
	        
	        if (appState != null) {
	        	endTime = (double) appState.getEndTime() / 1000.0D;
	        } else {
		        ProfilingManager manager = ProfilingManager.getInstance();
		        ProfileSession profile = manager.getProfileData();
		        endTime = (double) profile.getUptime() / 1000.0D;
	        }
	        
			TextView start = (TextView) this.header.findViewById(R.id.start_time);
			start.setText(df.format(startTime));
			
			TextView end = (TextView) this.header.findViewById(R.id.end_time);
			end.setText(df.format(endTime));
		}
	}

	public void refresh() {
		updateTimes();

		ProfilingManager manager = ProfilingManager.getInstance();
		StatsHolder statsHolder = manager.getStatsHolder();
		
		StatisticsRegistry registry = null;
		
		if (scope == StatsScope.OVERALL) {
			registry = statsHolder.getSensorStats();
		} else if (scope == StatsScope.APP_STATE) {
			// getOrCreate returns the app state's registry, creating one if the state has none
			// yet.
			registry = statsHolder.getEventStats().getOrCreate(appState);
		}
		
		ArrayList stats = new ArrayList(registry.getAllStatistics());
		
		// Sorting uses the natural ordering of SensorStatistics, which sets the order in which new
		// categories and rows are appended.
		Collections.sort(stats);

		Iterator iter = stats.iterator();
		
		while (iter.hasNext()) {
			SensorStatistics stat = (SensorStatistics) iter.next();
			
			// Invisible statistics are skipped entirely, so they never create a category or a row.
			if (stat.isVisible()) {
				// The read lock is held while the category view reads the statistic's values and
				// is released right after.
				stat.lockRead();
				
				MetricType key = stat.getSensorType();
				
				if (this.groupViews.containsKey(key)) {
					StatsCategoryView categoryView = (StatsCategoryView) this.groupViews.get(key);
					
					// The statistic's lock value serves as the row key inside the category view.
					categoryView.updateItem(stat.getLock(), stat);
				} else {
					StatsCategoryView categoryView = new StatsCategoryView(this.statsView, this.statsView.context, key);
					this.groupViews.put(key, categoryView);
					
					categoryView.updateItem(stat.getLock(), stat);
					
					addView(categoryView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
								
				stat.unlockRead();
			}
		}
	}

}
