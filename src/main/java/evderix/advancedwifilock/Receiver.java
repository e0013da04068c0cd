/*
 * Reacts to boot, screen, unlock, wifi state and its own timer broadcasts by sending WakeService
 * an integer command in the "evderix.advancedwifilock.lockservice" extra: 0 registers the screen
 * receiver, 1 takes the locks, 2 releases them, 3 turns wifi off and 4 releases them and turns
 * wifi on. Screen-off and lost-connection events arm a single KILLWAKE_WIFI alarm that comes back
 * here as command 3, while screen-on, reconnection and a disabled app can cancel it. Settings are
 * read from the default shared preferences on every call, and when "enabled" is false the only
 * action is cancelling that alarm.
 */
package evderix.advancedwifilock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class Receiver extends BroadcastReceiver {
	/**
	 * Fetched again at the start of every onReceive, so a reused instance, such as the one
	 * WakeService registers for screen events, does not rely on an earlier call.
	 */
	AlarmManager alarmManager;
	/**
	 * Rebuilt for each broadcast while enabled; each branch adds its command extra before starting
	 * the service.
	 */
	Intent wakeServiceIntent;

	/**
	 * Check if device is plugged in
	 */
	private static boolean isPluggedIn(Context context) {
		Intent intent = null;
		try {
			// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
			// its latest intent without subscribing to later ones.
			intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
		}
		// EXTRA_PLUGGED is 0 on battery and the -1 default applies only when the extra is absent;
		// both count as unplugged.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Any source other than AC and USB, such as wireless, counts as unplugged here.
		return (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
	}

	/**
	 * Main method for background receiver service
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
						
		// The alarm intent is rebuilt with the same component, action and request code 0;
		// PendingIntent matching ignores extras, so this cancel hits the alarm set in the
		// SCREEN_OFF and STATE_CHANGE branches.
		if (!(appPrefs.getBoolean("enabled", true))) {	//kill all receivers
			
			Intent alarmIntent = new Intent(context, Receiver.class);
			alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
			PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			alarmManager.cancel(replacementPending);
			
		} else { //enabled
			
			wakeServiceIntent = new Intent(context, WakeService.class);

			// Actions are compared without regard to case and only the first matching branch runs;
			// after boot, command 0 makes WakeService register the runtime receiver for screen
			// events.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
	        	SharedPreferences appPrefs2 = PreferenceManager.getDefaultSharedPreferences(context);
	            boolean enabled2 = appPrefs2.getBoolean("enabled", true);
	            if (enabled2) {
	            	wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
					context.startService(wakeServiceIntent);
	            }
	        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
				// cancel the pending wifi-off timer, then release the locks
				Intent alarmIntent = new Intent(context, Receiver.class);
				alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
				PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
				alarmManager.cancel(replacementPending);
				wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 2);
				context.startService(wakeServiceIntent);
	        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.USER_PRESENT")) {
	        	// Wifi is switched back on at unlock only when enablewifiscreenon is set, which
	        	// defaults to false; command 4 also releases the locks.
	        	boolean enablewifiscreenon = appPrefs.getBoolean("enablewifiscreenon", false);
	    		if (enablewifiscreenon){
	    			wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 4);
					context.startService(wakeServiceIntent);
	    		}
	        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
	        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				boolean isWifiEnabled = wifiManager.isWifiEnabled();
				// With wifi already off at screen-off, no lock is taken and no timeout is armed.
				if (isWifiEnabled){
					// Command 1 takes a partial wake lock and a wifi lock for the time the screen
					// is off.
					wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 1);
					context.startService(wakeServiceIntent);
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					boolean mainsTimeoutEnabled = prefs.getBoolean("mainsTimeout", true);
					
					boolean isPlugged = false;
					// With mainsTimeout off, isPlugged stays false, so the timeout is armed even
					// while charging; with it on, AC or USB power skips the timeout.
					if (mainsTimeoutEnabled) isPlugged = isPluggedIn(context);
					boolean timeoutEnabled = prefs.getBoolean("timeoutEnabled", true);
					if (timeoutEnabled && !isPlugged) {
						int timeoutmins = prefs.getInt("timeOut", 15);
						// Example: the default 15 minutes gives 15 * 60 * 1000 = 900000 ms.
						int timeoutmillis = timeoutmins * 60 * 1000;
						alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent alarmIntent = new Intent(context, Receiver.class);
						alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
						PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
						// Cancelling before set leaves at most one pending wifi-off alarm and
						// restarts the countdown from now.
						alarmManager.cancel(replacementPending);
						// ELAPSED_REALTIME_WAKEUP counts time since boot including deep sleep and
						// wakes the device when it fires, so the timeout runs out with the screen
						// off.
						alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + timeoutmillis), replacementPending);
					}
				}
			} else if (intent.getAction().equalsIgnoreCase("evderix.advancedwifilock.intent.action.KILLWAKE")) {
				// Releases the locks without changing the wifi state.
				wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 2);
				context.startService(wakeServiceIntent);
			} else if (intent.getAction().equalsIgnoreCase("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI")) { //timer expired, make sure the wifi is disabled now.
				wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 3);
	    		context.startService(wakeServiceIntent);
			} else if (intent.getAction().equalsIgnoreCase("android.net.wifi.STATE_CHANGE")) {				
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				
				// Connecting counts as connected, so it takes the cancel path rather than the
				// grace timer.
				boolean isconnected = networkInfo.isConnectedOrConnecting();
				boolean autoDisableEnabled = appPrefs.getBoolean("autoDisableEnabled", true);
				int grace = appPrefs.getInt("autoDisableGrace", 60);
				PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				// Both paths below act only while the screen is off and autoDisableEnabled,
				// default true, holds; with the screen on nothing is armed or cancelled.
				boolean screenOn = powerManager.isScreenOn();
				
				if (isconnected) { //got connected, dont auto disable while on
					if (autoDisableEnabled && !screenOn) {
						alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent alarmIntent = new Intent(context, Receiver.class);
						alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
						PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
						// The screen-off timeout uses the same PendingIntent, so this also cancels
						// it and no wifi-off alarm stays pending while connected with the screen
						// off.
						alarmManager.cancel(replacementPending); //remove non-connected timeout
					}
				}
				if (!isconnected) {
					if (autoDisableEnabled && !screenOn) {
						// A positive grace in seconds delays the shutdown, for example the default
						// 60 gives 60000 ms; zero or below switches wifi off at once with command
						// 3.
						if (grace > 0) {
							alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							Intent alarmIntent = new Intent(context, Receiver.class);
				    		alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
				    		PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
				    		alarmManager.cancel(replacementPending);
				    		int gracemillis = grace * 1000;
				    		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + gracemillis), replacementPending);
						} else {
							// Any pending timer is cancelled first so it cannot fire later as a
							// second command 3.
							Intent alarmIntent = new Intent(context, Receiver.class);
				    		alarmIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
				    		PendingIntent replacementPending = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
				    		alarmManager.cancel(replacementPending);
							wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 3);
							context.startService(wakeServiceIntent);
						}
					}
				}
	        }
		}
	}
}
