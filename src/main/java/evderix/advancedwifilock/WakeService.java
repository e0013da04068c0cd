/*
 * Holds a partial wake lock and a wifi lock and switches wifi according to an integer command in
 * the "evderix.advancedwifilock.lockservice" extra, sent by Receiver and WakeWidget.
 * onStartCommand first releases whatever locks are held and then acts on the command, so the locks
 * can stay held only after command 1 or the restart path. A null intent, which START_STICKY gives
 * when the system restarts the service, cancels the wifi-off alarm and, with the screen off and
 * wifi on, takes the locks and cycles wifi off and on. onDestroy releases the locks and
 * unregisters the screen receiver that command 0 registered.
 */
package evderix.advancedwifilock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Service that handles locks and intents
 */
public class WakeService extends Service {
	/**
	 * Replaced by a new lock object each time one is taken; release checks use isHeld, so a lock
	 * that was never created or is already released is skipped.
	 */
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	/**
	 * One Receiver is kept for the life of the service so command 0 and onDestroy unregister the
	 * same instance they registered.
	 */
	private BroadcastReceiver screenReceiver;
	private WifiManager wifiManager;
	private PowerManager powerManager;

	/**
	 * Binding is not supported, returns null
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Boot time method takes service into foreground
	 */
	@Override
	public void onCreate() {
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The foreground setting defaults to true; when it is false the service runs without a
		// notification.
		boolean foreground = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("foreground", true);
		// Errors from startForeground are only logged, and the service keeps running without
		// foreground status.
		try {
			if (foreground) {
				int currentapiVersion = Build.VERSION.SDK_INT;
				// Below API 18 an empty Notification is passed; from 18 up a titled one is built
				// with the minimum priority.
				if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					startForeground(1, new Notification());
				} else {
					Notification notification = new Notification(
							R.drawable.icon, "Service Started",
							System.currentTimeMillis());
					// If the reflective priority write or the notification setup throws, an empty
					// Notification is used so the service still goes foreground.
					try {
						Field fld = Notification.class
								.getDeclaredField("priority");
						fld.setAccessible(true);
						fld.set(notification, Notification.PRIORITY_MIN);
						notification.setLatestEventInfo(
								getApplicationContext(),
								"Advanced Wifi Lock", "Service Running", null);
						startForeground(1, notification);
					} catch (Exception e) {
						startForeground(1, new Notification());
					}
				}

			}
		} catch (Exception e) {
			Log.e("AdvancedWifiLock", "Error taking foreground, " + e);
		}
	}

	/**
	 * Called on shutdown - release locks and remove receivers
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
		}
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
		try {
			// unregisterReceiver throws IllegalArgumentException when no command 0 registered the
			// receiver; that case is ignored.
			getBaseContext().unregisterReceiver(screenReceiver);
		} catch (IllegalArgumentException e) {
		}
		stopSelf();
	}

	/**
	 * Command processor voor locking
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			wakeLock.release();
		}
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
		if (intent == null) {
			AlarmManager alarmManager = (AlarmManager) getBaseContext()
					.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(getBaseContext(), Receiver.class);
			alarmIntent
					.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
			PendingIntent replacementPending = PendingIntent.getBroadcast(
					getBaseContext(), 0, alarmIntent, 0);
			// The alarm intent matches the one Receiver builds, so this cancels any wifi-off timer
			// left pending from before the restart.
			alarmManager.cancel(replacementPending);

			boolean screenOn = powerManager.isScreenOn();
			if (!screenOn) {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				boolean isWifiEnabled = wifiManager.isWifiEnabled();
				if (isWifiEnabled) {
					try {
						// The CPU stays awake while the screen may be off.
						wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bladewifiwake");
						wakeLock.acquire();
						wifiLock = this.wifiManager.createWifiLock("bladewifilock");
						wifiLock.acquire();
						// Turning off reference counting after the acquire makes a single
						// release() free the wifi lock.
						wifiLock.setReferenceCounted(false);
					} catch (Exception e) {
						Log.e("AdvancedWifiLock",
								"Failed to acquire Wake/wifi lock", e);
					}
					wifiManager.setWifiEnabled(false);
					wifiManager.setWifiEnabled(true);
				}
			}
		}
		Bundle state = null;
		if (intent != null) {
			state = intent.getExtras();
		}
		int type = 0;
		if (state != null) {
			// A missing key yields 0, as do a null intent and an intent without extras, so all of
			// these register the screen receiver; the restart path above therefore ends with
			// command 0.
			type = state.getInt("evderix.advancedwifilock.lockservice");
		}

		switch (type) {
		case 0:
			// Screen on and off broadcasts reach only receivers registered at runtime, which is
			// why command 0 registers a Receiver here.
			IntentFilter theFilter = new IntentFilter();
			theFilter.addAction("android.intent.action.SCREEN_ON");
			theFilter.addAction("android.intent.action.SCREEN_OFF");
			theFilter.addAction("android.intent.action.USER_PRESENT");
			if (screenReceiver == null) {
				screenReceiver = new Receiver();
			}
			try {
				getBaseContext().unregisterReceiver(screenReceiver); // first
																		// remove
																		// in
																		// case
																		// already
																		// defined
			} catch (IllegalArgumentException e) {
			}

			try {
				// A failed registration is swallowed, leaving the service with no screen events.
				getBaseContext().registerReceiver(this.screenReceiver,
						theFilter);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				// Each command 1 creates fresh lock objects; any locks from an earlier command
				// were already released at the top.
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bladewifiwake");
				wakeLock.acquire();
				wifiLock = wifiManager.createWifiLock("bladewifilock");
				wifiLock.acquire();
				wifiLock.setReferenceCounted(false);
			} catch (Exception e) {
				Log.e("AdvancedWifiLock", "Failed to acquire Wakelock", e);
			}

			break;
		case 2:
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
			}
			if ((wifiLock != null) && (wifiLock.isHeld())) {
				wifiLock.release();
			}
			break;
		case 3:
			// Wifi is turned off while the locks are still held, and they are released only after
			// the 3000 ms pause.
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				Log.e("AdvancedWifiLock", "Sleep failed", e);
			}
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
			}
			if ((wifiLock != null) && (wifiLock.isHeld())) {
				wifiLock.release();
			}
			break;
		case 4:
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
			}
			if ((wifiLock != null) && (wifiLock.isHeld())) {
				wifiLock.release();
			}
			WifiManager wifiManager2 = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// Wifi is turned on without checking its current state, after both locks are released.
			wifiManager2.setWifiEnabled(true);
		}
		// START_STICKY makes the system restart the service after it is killed, calling
		// onStartCommand with a null intent when no commands are pending.
		return START_STICKY;
	}
}
