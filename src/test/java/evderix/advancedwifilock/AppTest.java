/*
 * Checks the App activity under Robolectric: the command extra that its launch and buttons send to
 * WakeService, how it clears a pending alarm, and how a result from Preferences restarts or only
 * stops the service depending on "enabled". The helpers read the application shadow's started and
 * stopped service queues. Reading an entry removes it, so each assertion takes the next entry in
 * order.
 */
package evderix.advancedwifilock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager, used to see whether the armed alarm is still pending.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/**
	 * Schedules a broadcast alarm to Receiver with the KILLWAKE_WIFI action, so that a test can
	 * show the activity cancels it. The cancel has to match this intent for the alarm to
	 * disappear.
	 */
	private void armAlarm() {
		Intent kill = new Intent(app, Receiver.class).setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
		app.getSystemService(AlarmManager.class).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, PendingIntent.getBroadcast(app, 0, kill, 0));
	}

	/** The command of the next WakeService start, or -1 when nothing was started. */
	private int nextCommand() {
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return -1;
		}
		// Fails if the started service is not WakeService, so -1 only ever means that nothing was
		// started.
		assertEquals(WakeService.class.getName(), started.getComponent().getClassName());
		return started.getIntExtra("evderix.advancedwifilock.lockservice", -1);
	}

	private void assertStopped() {
		// If nothing was stopped, this throws a NullPointerException rather than failing an
		// assertion.
		assertEquals(WakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void launchStartsServiceAndCancelsAlarm() {
		armAlarm();
		// The alarm is armed before setup, so a single launch proves both the command 0 start and
		// the cancel.
		App activity = Robolectric.buildActivity(App.class).setup().get();
		for (int id : new int[] {R.id.start1, R.id.start2, R.id.stop, R.id.stopall, R.id.settings}) {
			assertTrue(activity.findViewById(id).isShown());
		}
		assertEquals(0, nextCommand());
		assertNull(alarms.peekNextScheduledAlarm());

		// commit writes synchronously, so the next launch already sees "enabled" as false and
		// starts nothing. The queue is cleared first so the earlier start is not counted.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enabled", false).commit();
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(App.class).setup();
		assertEquals(-1, nextCommand());
	}

	@Test
	public void buttonsSendCommandsStopAndOpenSettings() {
		App activity = Robolectric.buildActivity(App.class).setup().get();
		// Drops the start made by the launch, so that the first click reads its own command.
		shadowOf(app).clearStartedServices();
		activity.findViewById(R.id.start1).performClick();
		assertEquals(0, nextCommand());
		activity.findViewById(R.id.start2).performClick();
		assertEquals(1, nextCommand());
		activity.findViewById(R.id.stop).performClick();
		assertEquals(2, nextCommand());
		// stopall stops the service and starts nothing, so the next start read is -1.
		activity.findViewById(R.id.stopall).performClick();
		assertStopped();
		assertEquals(-1, nextCommand());
		activity.findViewById(R.id.settings).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), settings.intent.getComponent().getClassName());
		// Settings is opened for a result with request code 0, and the result that comes back
		// drives the restart tested below.
		assertEquals(0, settings.requestCode);
	}

	@Test
	public void menuHelpShowsHelpText() {
		App activity = Robolectric.buildActivity(App.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.help);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getText(R.string.help_text).toString(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backFromSettingsRestartsOrStopsServiceByEnabled() {
		App activity = Robolectric.buildActivity(App.class).setup().get();
		activity.findViewById(R.id.settings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(app).clearStartedServices();
		armAlarm();
		// Result code 1 with no data makes the activity stop the service, start command 0 and
		// cancel the alarm, just as a launch does.
		shadowOf(activity).receiveResult(settings, 1, null);
		assertStopped();
		assertEquals(0, nextCommand());
		assertNull(alarms.peekNextScheduledAlarm());

		// With "enabled" now false, the same result only stops the service.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enabled", false).commit();
		shadowOf(activity).receiveResult(settings, 1, null);
		assertStopped();
		assertEquals(-1, nextCommand());
	}
}
