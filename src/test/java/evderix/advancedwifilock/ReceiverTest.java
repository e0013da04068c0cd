/*
 * Checks which WakeService command, or which alarm, Receiver produces for boot, screen,
 * user-present, kill and wifi connection broadcasts. Before each test the service has registered
 * the screen receiver, wifi is on, the battery is unplugged, the screen is not interactive and
 * timeoutEnabled is true. send delivers one broadcast, runs the looper and returns the single
 * command that was started. alarmDelay returns the only pending alarm's trigger time minus the
 * current elapsed time.
 */
package evderix.advancedwifilock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void screenReceiverRegisteredAndWifiOn() {
		// Command 0 of the service registers the receiver for the screen broadcasts.
		Robolectric.buildService(WakeService.class).create().startCommand(0, 1);
		app.getSystemService(WifiManager.class).setWifiEnabled(true);
		// A sticky battery broadcast with plugged 0 stands for running on battery; plugged 1 later
		// changes whether screen off arms the timeout.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		prefs.edit().putBoolean("timeoutEnabled", true).commit();
	}

	/** Sends the broadcast and returns the command it gave WakeService, or -1 for none. */
	private int send(Intent intent) {
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails if one broadcast started more than one service.
		assertNull(shadowOf(app).getNextStartedService());
		return started == null ? -1 : started.getIntExtra("evderix.advancedwifilock.lockservice", -1);
	}

	private int send(String action) {
		return send(new Intent(action));
	}

	private int wifiState(NetworkInfo.DetailedState state) {
		// The connected flag follows the state, so only CONNECTED counts as connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
		return send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
	}

	private long alarmDelay() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The tests never advance the clock, so this difference equals the delay that was
		// scheduled.
		return alarm.triggerAtTime - SystemClock.elapsedRealtime();
	}

	@Test
	public void eachActionGivesItsCommand() {
		// Boot gives 0, KILLWAKE gives 2, user present gives 4 only once enablewifiscreenon is on,
		// screen off gives 1 and screen on gives 2. Screen on then cancels the timeout that screen
		// off armed.
		assertEquals(0, send(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(2, send("evderix.advancedwifilock.intent.action.KILLWAKE"));
		assertEquals(-1, send(Intent.ACTION_USER_PRESENT));
		prefs.edit().putBoolean("enablewifiscreenon", true).commit();
		assertEquals(4, send(Intent.ACTION_USER_PRESENT));
		assertEquals(1, send(Intent.ACTION_SCREEN_OFF));
		assertEquals(2, send(Intent.ACTION_SCREEN_ON));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void screenOffArmsTimeoutThatTurnsWifiOff() {
		assertEquals(1, send(Intent.ACTION_SCREEN_OFF));
		// 15 minutes in milliseconds: 15 × 60 × 1000 = 900000.
		assertEquals(15 * 60 * 1000, alarmDelay());
		shadowOf(app).clearStartedServices();
		// Firing delivers the alarm's broadcast, which gives command 3.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(3, shadowOf(app).getNextStartedService().getIntExtra("evderix.advancedwifilock.lockservice", -1));
	}

	@Test
	public void screenOffArmsNoTimeoutWhenPluggedInOrWifiOff() {
		// Plugged 1 with mainsTimeout at its default still gives command 1 but arms no alarm.
		// Turning mainsTimeout off then arms the usual 15 minutes.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
		assertEquals(1, send(Intent.ACTION_SCREEN_OFF));
		assertNull(alarms.peekNextScheduledAlarm());
		prefs.edit().putBoolean("mainsTimeout", false).commit();
		assertEquals(1, send(Intent.ACTION_SCREEN_OFF));
		assertEquals(15 * 60 * 1000, alarmDelay());
		// Removes that alarm, so the next check sees only what the wifi-off case does.
		alarms.getNextScheduledAlarm();
		app.getSystemService(WifiManager.class).setWifiEnabled(false);
		// With wifi off, screen off gives no command and arms no alarm.
		assertEquals(-1, send(Intent.ACTION_SCREEN_OFF));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void lostConnectionArmsGraceAlarmOrTurnsWifiOffAtOnce() {
		// A disconnect sends nothing and arms a 60 × 1000 = 60000 ms grace alarm; reconnecting
		// cancels it.
		assertEquals(-1, wifiState(NetworkInfo.DetailedState.DISCONNECTED));
		assertEquals(60 * 1000, alarmDelay());
		assertEquals(-1, wifiState(NetworkInfo.DetailedState.CONNECTED));
		assertNull(alarms.peekNextScheduledAlarm());
		// A grace of 0 skips the alarm and gives command 3 at once.
		prefs.edit().putInt("autoDisableGrace", 0).commit();
		assertEquals(3, wifiState(NetworkInfo.DetailedState.DISCONNECTED));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void disabledCancelsTimerAndSendsNoCommand() {
		// Arms the timeout first, so the test shows that disabling cancels it.
		send(Intent.ACTION_SCREEN_OFF);
		prefs.edit().putBoolean("enabled", false).commit();
		assertEquals(-1, send(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
