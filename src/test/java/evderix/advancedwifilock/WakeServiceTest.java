/*
 * Drives WakeService with each command value and checks the wake and wifi locks, the wifi switch,
 * the screen receiver and the foreground notification. The service is created once per test, and
 * command sends it a start with the given type extra. locked reads the newest wake lock, which is
 * taken together with the wifi lock.
 */
package evderix.advancedwifilock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = app.getSystemService(WifiManager.class);
	/**
	 * create alone runs onCreate, which already posts the foreground notification checked in
	 * foregroundNotificationFollowsSetting.
	 */
	private final ServiceController<WakeService> service = Robolectric.buildService(WakeService.class).create();

	private void command(int type) {
		service.withIntent(new Intent(app, WakeService.class).putExtra("evderix.advancedwifilock.lockservice", type)).startCommand(0, 1);
	}

	// The wifi lock is taken beside it; Robolectric's wifi lock reports no release once it is made
	// unreference-counted, so the wake lock tells whether the locks are held.
	private boolean locked() {
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		return wakeLock != null && wakeLock.isHeld();
	}

	@Test
	public void commandsTakeAndReleaseLocksAndSwitchWifi() {
		wifi.setWifiEnabled(true);
		// Order: 0 registers the screen receiver without locking, 1 takes both locks with one
		// active wifi lock, and 2 releases them. 3 releases and turns wifi off, 4 releases and
		// turns wifi on, and destroy releases and unregisters.
		command(0);
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertFalse(locked());
		command(1);
		assertTrue(locked());
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		command(2);
		assertFalse(locked());
		command(1);
		command(3);
		assertFalse(locked());
		assertFalse(wifi.isWifiEnabled());
		command(1);
		command(4);
		assertFalse(locked());
		assertTrue(wifi.isWifiEnabled());
		command(1);
		service.destroy();
		assertFalse(locked());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
	}

	@Test
	public void restartWithNullIntentRelocksWhenScreenOffAndCancelsTimer() {
		// The setup is an armed kill alarm, wifi on and a dark screen. A restart must then lock
		// again, cancel the alarm and register for screen on.
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		Intent kill = new Intent(app, Receiver.class).setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, PendingIntent.getBroadcast(app, 0, kill, 0));
		wifi.setWifiEnabled(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		// A null intent, as the system passes when it restarts a sticky service, is handed
		// straight to onStartCommand.
		service.get().onStartCommand(null, 0, 1);
		assertTrue(locked());
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		assertTrue(wifi.isWifiEnabled());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void foregroundNotificationFollowsSetting() {
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// The title is read from the notification's extras.
		assertEquals("Advanced Wifi Lock", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("foreground", false).commit();
		// A new service created after foreground is turned off posts no foreground notification.
		assertNull(shadowOf(Robolectric.buildService(WakeService.class).create().get()).getLastForegroundNotification());
	}
}
