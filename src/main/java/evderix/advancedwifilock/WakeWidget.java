/*
 * Draws every instance of this home-screen widget with a green or plain icon from the "enabled"
 * preference and toggles that preference on tap. Each tap sends a TOGGLELOCK broadcast back to
 * onReceive, which stops or restarts WakeService, stores the new state and redraws. A missing
 * "enabled" value is read as false here.
 */
package evderix.advancedwifilock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WakeWidget extends AppWidgetProvider {
	private static void updateWidgetView(Context context, boolean enabled) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.lock_widget);
		int imgid;
		if (enabled) {
			imgid = R.drawable.widgetgreen;
		} else {
			imgid = R.drawable.widget;
		}
		updateViews.setImageViewResource(R.id.widgetCanvas, imgid);

		// FLAG_UPDATE_CURRENT with the fixed request code -1 reuses one PendingIntent, so every
		// instance sends the same toggle broadcast.
		Intent active = new Intent("evderix.advancedwifilock.intent.action.TOGGLELOCK");

		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, -1, active, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widgetCanvas, actionPendingIntent);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, WakeWidget.class);
	    // All widget ids of this provider get the same views, so instances never show different
	    // states.
	    int[] allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    widgetManager.updateAppWidget(allWidgetIds, updateViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = appPrefs.getBoolean("enabled", false);
		if (intent.getAction().equalsIgnoreCase("evderix.advancedwifilock.intent.action.TOGGLELOCK")) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (enabled) {
				Intent serviceIntent = new Intent(context, WakeService.class);
				context.stopService(serviceIntent);

				editor.putBoolean("enabled", false);
				// commit writes synchronously, so the stored value is in place before the widget
				// is redrawn below.
				editor.commit();
				enabled = false;

			} else {
				Intent wakeServiceIntent = new Intent(context, WakeService.class);
				wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0); //stop first so the service starts from a fresh state
            	context.stopService(wakeServiceIntent);
            	context.startService(wakeServiceIntent);
            	
            	editor.putBoolean("enabled", true);
				editor.commit();
				enabled = true;
			}
		} else if (intent.getAction().equalsIgnoreCase("android.appwidget.action.APPWIDGET_UPDATE")) {
			updateWidgetView(context, enabled);
		} else if (intent.getAction().equalsIgnoreCase("android.appwidget.action.APPWIDGET_DELETED")) {

		}

		// Runs after every action, including ones no branch handles, using the local value as
		// toggled above.
		updateWidgetView(context, enabled);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = appPrefs.getBoolean("enabled", false);
		updateWidgetView(context, enabled);
	}
}
