/*
 * Builds, posts and cancels the single status-bar notification that shows the current profiling
 * session state. buildNotification picks the Notification.Builder path from API 11 or the legacy
 * path below that. Both paths read the state from ProfilingManager, choose the text from it, and
 * make a tap open TrepnActivity. The builder path can also add advanced-mode action buttons that
 * stop or start profiling, toggle mpdecision and show or hide overlays. One shared instance comes
 * from NotificationHolder.
 */
package com.sysalix.trepn.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.advanced.ProfilingActivity;
import com.sysalix.trepn.userinterface.main.TrepnActivity;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;

public class NotificationHelper {
	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Package-private, so code outside this package reaches the shared instance through
	 * getInstance.
	 */
	NotificationHelper() {
	}

	/**
	 * NotificationHolder builds its instance the first time that class is loaded, so every call
	 * returns the same object.
	 */
	public static NotificationHelper getInstance() {
		return NotificationHolder.instance;
	}

	public void showNotification(Context context) {
		Notification notification = buildNotification(context);

		// A null result, which buildNotification returns for a null context, posts nothing.
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// showNotification and cancelNotification use the same fixed id, so posting again
			// replaces the current notification instead of adding a second one.
			notificationManager.notify(
					43278493, notification);
		}
	}

	public void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as showNotification, so this removes whatever showNotification posted.
		notificationManager.cancel(43278493);
	}

	public Notification buildNotification(Context context) {
		
		Notification notification = null;

		// A null context returns null; the error is logged only when debug logging is on.
		if (context == null) {
			if (TrepnLog.isDebugLogging()) {
				TrepnLog.logError(TAG,
						"Null context when showing notification.");
			}
		} else {
			// API 11 and later use the builder path even though its method is named for Jelly
			// Bean; only older releases use the legacy path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notification = buildJellyBeanNotification(context);
			} else {
				notification = buildLegacyNotification(context);
			}
		}

		return notification;
	}

	@SuppressWarnings("deprecation")
	public Notification buildLegacyNotification(Context context) {
		Notification notification = null;

		// The legacy path gives the same state text as the builder path but adds no action
		// buttons.
		if (context == null) {
			return null;
		} else {

			//Get notification object
			notification = new Notification(
					R.drawable.ic_notification_trepn,
					context.getString(R.string.notification_title),
					System.currentTimeMillis());

			//Get information about the profiling session
			String notification_message = "";
			ProfileSession data = ProfilingManager.getInstance().getProfileData();
			SessionState state = data.getState();

			String info = "";

			switch (state) {
			case NOT_RUNNING:
				info = context.getString(R.string.notification_not_running);

				break;

			case PROFILING:
				// The format takes two values: a label and a time string. Baselining shows the
				// remaining time, and any other profiling action shows the long duration.
				String v = context.getText(R.string.notification_format).toString();
				Resources r;

				switch (state.getAction()) {
				case BASELINING:
					info = String.format(v,
							context.getText(R.string.notification_baselining)
							.toString(), data.formatRemainingTime());
					break;

				default:
					info = String.format(v,
							context.getText(R.string.notification_profiling)
							.toString(), data.formatLongDuration());
					
					Intent stopIntent = new Intent(context,
							ProfilingActivity.class);
					
					TaskStackBuilder stackBuilder = 
							TaskStackBuilder.create(context);
					stackBuilder.addParentStack(ProfilingActivity.class);

					stackBuilder.addNextIntent(stopIntent);

					stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

					r = context.getResources();
					stopIntent.putExtra(
							r.getString(R.string.intent_extra_stop_profiling),
							true);

					stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				}
				break;

			case ANALYZING:
				info = context.getString(R.string.notification_analyzing);

				break;

			case SAVING:
				// Exporting to CSV shows the exporting text; every other action, SAVING_TO_DB
				// included, shows the saving text.
				info = (state.getAction() == SessionAction.EXPORTING_TO_CSV) ? context
						.getString(R.string.notification_exporting)
						: ((state.getAction() == SessionAction.SAVING_TO_DB) ? context
								.getString(R.string.notification_saving)
								: context
								.getString(R.string.notification_saving));
				break;
			}

			// A state not matched by the switch leaves the message empty.
			notification_message = info;

			// The PendingIntent to launch our activity if the user selects this
			// notification
			Intent notificationIntent = new Intent(context, TrepnActivity.class);
			// ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher entry, so a tap brings up
			// the app much as the launcher icon does.
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			// Set the info for the views that show in the notification panel.
			notification = newBuilder(context).setSmallIcon(R.drawable.ic_notification_trepn)
					.setContentTitle(context.getString(R.string.notification_title))
					.setContentText(notification_message).setContentIntent(contentIntent).build();
		}

		return notification;
	}

	/**
	 * From API 26 a notification needs a channel: the one Trepn channel is created (again, which is
	 * harmless) and the builder posts to it.
	 */
	private static Builder newBuilder(Context context) {
		// Below API 26 no channel is needed, so a plain builder is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification.Builder(context);
		}
		String channelId = context.getString(R.string.notification_channel_id);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(channelId, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
		// The builder posts to the channel just registered under that id.
		return new Notification.Builder(context, channelId);
	}

	// This is the code that will build a notification for
	// Android API level 11 (Honeycomb) and later
	@SuppressLint("NewApi")
	public Notification buildJellyBeanNotification(Context context) {

		// Icon and title are set for every state; the text and actions are added below according
		// to the session state.
		Builder notification_builder = newBuilder(context)
		.setSmallIcon(R.drawable.ic_notification_trepn)
		.setContentTitle(context.getString(R.string.notification_title));


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setColor exists only from API 21, so older releases keep the default icon colour.
			notification_builder.setColor(context.getResources().getColor(R.color.trepn_red));
		}

		SessionState state = ProfilingManager.getInstance().getProfileData().getState();
		switch (state) {
		case PROFILING:
			// Baselining shows only its text and adds no actions.
			switch (state.getAction()) {
			case BASELINING:
				notification_builder.setContentText(context.getText(
						R.string.notification_baselining).toString());
				break;

			default:
				notification_builder.setContentText(context
						.getString(R.string.notification_profiling));

				PendingIntent contentIntent = null;

				Intent profileIntent = new Intent(context,
						ProfilingActivity.class);
				profileIntent.setAction(Intent.ACTION_MAIN);
				// NEW_TASK is added because this intent is launched from a PendingIntent rather
				// than from a running activity.
				profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Resources r = context.getResources();
				// The boolean extra is keyed by a string resource, so ProfilingActivity must read
				// it with the same resource.
				profileIntent.putExtra(
						r.getString(R.string.intent_extra_stop_profiling),
						true);

				// Action buttons appear only in advanced mode, and only from API 16, where
				// addAction exists.
				if (AppPreferences.getInstance()
						.isAdvancedMode(context)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						contentIntent = PendingIntent.getActivity(context, 0,
								profileIntent, 0);

						//For advanced users show additional control actions
						notification_builder.addAction(
								R.drawable.ic_notification_stop,
								context.getString(R.string.stop_profiling),
								contentIntent);

						// The mpdecision button is a toggle: Stop while the service reports
						// running, Start otherwise. Each sends a broadcast whose action string
						// comes from resources.
						if (AppPreferences.getInstance().getGeneralSettings().isMpdecisionControlEnabled()) {
							//Framework level control of the mpdecision service
							if (AppPreferences.getInstance().getCpuManager()
									.isMpDecisionRunning()) {
								Intent mpDecisionStop = new Intent(
										context.getString(R.string.action_stop_mpdecision));
								PendingIntent mpDecisionStopPendingIntent = PendingIntent
										.getBroadcast(context, 0, mpDecisionStop,
												0);
								notification_builder
								.addAction(
										R.drawable.ic_notification_stop,
										context.getString(R.string.notification_stop_mpdecision),
										mpDecisionStopPendingIntent);
							} else {
								Intent mpDecisionStart = new Intent(
										context.getString(R.string.action_start_mpdecision));
								PendingIntent mpDecisionStartPendingIntent = PendingIntent
										.getBroadcast(context, 0, mpDecisionStart,
												0);
								notification_builder
								.addAction(
										R.drawable.ic_notification_start,
										context.getString(R.string.notification_start_mpdecision),
										mpDecisionStartPendingIntent);
							}
						}

						// The overlay button appears only when overlay control is on, overlays are
						// shown and at least one overlay is enabled. It offers Hide if any overlay
						// is visible, otherwise Show.
						if (AppPreferences.getInstance().getGeneralSettings().isOverlayControlEnabled()
								&& OverlayManager.getInstance().isOverlaysShown()) {

							if (OverlayManager.getInstance().hasEnabledOverlay()) {
								if (OverlayManager.getInstance().hasVisibleOverlay()) {
									Intent showOverlays = new Intent(
											context.getString(R.string.action_hide_overlays));
									PendingIntent hideOverlaysPendingIntents = PendingIntent
											.getBroadcast(context, 0, showOverlays, 0);
									notification_builder
									.addAction(
											R.drawable.toolbar_overlay,
											context.getString(R.string.notification_hide_overlays),
											hideOverlaysPendingIntents);
								} else {
									Intent showOverlays = new Intent(
											context.getString(R.string.action_show_overlays));
									PendingIntent showOverlaysPendingIntents = PendingIntent
											.getBroadcast(context, 0, showOverlays, 0);
									notification_builder
									.addAction(
											R.drawable.toolbar_overlay,
											context.getString(R.string.notification_show_overlays),
											showOverlaysPendingIntents);
								}
							}
						}
					}
				}
				break;
			}
			break;

		case NOT_RUNNING:
			CharSequence not_running = context.getText(R.string.notification_not_running);
			notification_builder.setContentText(not_running);

			// In advanced mode, the idle notification offers a start button that broadcasts
			// action_start_profiling. The button is attached only from API 16.
			if (AppPreferences.getInstance().isAdvancedMode(context)) {
				String action = context.getString(R.string.action_start_profiling);
				Intent profileIntent = new Intent(action);
				PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, 
						profileIntent, 0);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification_builder.addAction(R.drawable.ic_notification_start,
							context.getString(
									R.string.advanced_profile_system), 
									contentIntent);	
				}
			}

			break;

		case ANALYZING:
			notification_builder.setContentText(context
					.getText(R.string.notification_analyzing));
			break;

		case SAVING:			
			// Uses the same mapping as the legacy path: CSV export shows the exporting text, and
			// anything else shows the saving text.
			notification_builder
			.setContentText((state.getAction() == SessionAction.EXPORTING_TO_CSV) ? context
					.getString(R.string.notification_exporting)
					: ((state.getAction() == SessionAction.SAVING_TO_DB) ? context
							.getString(R.string.notification_saving)
							: context
							.getString(R.string.notification_saving)));
			break;
		}

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent notificationIntent = new Intent(context, TrepnActivity.class);
		// The tap intent targets TrepnActivity, not ProfilingActivity. Because the components
		// differ, it does not match the stop-profiling PendingIntent that also uses request code
		// 0.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// The tap target is set last, so it applies in every state, including states with no text.
		notification_builder.setContentIntent(contentIntent);

		// build() exists from API 16; releases from API 11 to 15 use getNotification() to get the
		// same result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return notification_builder.build();
		} else {
			return notification_builder.getNotification();
		}
	}
}
