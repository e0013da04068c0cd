/*
 * Checks the Preferences activity: the version codes it records on each launch, the What's new,
 * Help and sleep-policy dialogs that follow from them, the defaults and rows it writes, its store
 * and developer links, and how watched changes or leaving the screen restart WakeService.
 * openAgain fakes a later launch by storing the not-first-launch flag and older version codes
 * before the activity starts. The dialog helpers find the latest shown dialog and press its
 * buttons, then run the main looper so that posted work is finished before anything is asserted.
 */
package evderix.advancedwifilock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * Dialog titles that the tests match exactly.
	 */
	private static final String WHATS_NEW = "What's new - v1.3.8";
	private static final String HELP = "Help - v1.3.8";
	private static final String SLEEP_POLICY = "Wifi Sleep Policy";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private ActivityController<Preferences> open() {
		return Robolectric.buildActivity(Preferences.class).setup();
	}

	/** A later launch, with storedVersionCode as the version recorded before. */
	private ActivityController<Preferences> openAgain(int storedVersionCode) {
		// firstVersionCode 5 lets a test see whether a launch keeps the stored value or overwrites
		// it.
		prefs.edit().putBoolean("isFirstLaunch", false).putInt("currentVersionCode", storedVersionCode).putInt("firstVersionCode", 5).commit();
		return open();
	}

	private static String title(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getTitle().toString();
	}

	private static AlertDialog latest(String title) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, title(dialog));
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click posted to the main looper, so the next dialog or toast exists
		// before the test looks for it.
		ShadowLooper.idleMainLooper();
	}

	private void clearServices() {
		shadowOf(app).clearStartedServices();
		// getNextStoppedService removes each entry it returns, so the empty loop drains the queue
		// and ends on null.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
	}

	/**
	 * A restart shows as a stop of WakeService followed by a start that carries command 0.
	 */
	private void assertServiceRestarted() {
		assertEquals(WakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("evderix.advancedwifilock.lockservice", -1));
	}

	private int sleepPolicy() {
		// -1 means the setting was never written.
		return Settings.System.getInt(app.getContentResolver(), "wifi_sleep_policy", -1);
	}

	@Test
	public void firstLaunchRecordsVersionShowsDialogsWritesDefaultsAndRows() {
		// On a first launch with empty prefs, both version codes become 138 and the first-launch
		// flag turns false. What's new is shown first and Help last. The defaults written are
		// timeOut 15, autoDisableGrace 60 and timeoutEnabled false.
		Preferences activity = open().get();
		assertEquals(138, prefs.getInt("currentVersionCode", 0));
		assertEquals(138, prefs.getInt("firstVersionCode", 0));
		assertFalse(prefs.getBoolean("isFirstLaunch", true));
		assertEquals(WHATS_NEW, title(ShadowDialog.getShownDialogs().get(0)));
		assertEquals(HELP, title(ShadowDialog.getLatestDialog()));
		assertEquals(15, prefs.getInt("timeOut", 0));
		assertEquals(60, prefs.getInt("autoDisableGrace", 0));
		assertFalse(prefs.getBoolean("timeoutEnabled", true));
		for (String key : new String[] {"enabled", "foreground", "timeoutEnabled", "timeOut", "mainsTimeout", "autoDisableEnabled", "autoDisableGrace", "enablewifiscreenon"}) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertEquals("evderix.facebooklikeus.FacebooklikeusActivity", activity.findPreference("likeUs").getIntent().getComponent().getClassName());
		// Even the first launch restarts WakeService.
		assertServiceRestarted();
	}

	@Test
	public void grownVersionShowsWhatsNewAndRewritesCodes() {
		// A stored 100 is below 138, so What's new shows. currentVersionCode and newVersion become
		// 138, while firstVersionCode keeps 5.
		openAgain(100);
		latest(WHATS_NEW);
		assertEquals(138, prefs.getInt("currentVersionCode", 0));
		assertEquals(5, prefs.getInt("firstVersionCode", 0));
		assertEquals(138, prefs.getInt("newVersion", 0));

		// A stored 0 also shows What's new, and this time firstVersionCode is rewritten to 138.
		openAgain(0);
		latest(WHATS_NEW);
		assertEquals(138, prefs.getInt("firstVersionCode", 0));

		// An installed versionCode of 2 against a stored 1 also counts as growth, and that launch
		// sets timeoutEnabled back to false.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		prefs.edit().putBoolean("timeoutEnabled", true).commit();
		openAgain(1);
		assertFalse(prefs.getBoolean("timeoutEnabled", true));
	}

	@Test
	public void sleepPolicyPromptYesSetsNeverAndTickedNoStopsAsking() {
		// A stored 138 equals the installed code, so What's new does not open. The sleep-policy
		// prompt is the latest dialog because the policy is unset.
		openAgain(138);
		// Yes writes wifi_sleep_policy 2 and shows a toast, but leaves checkSleepPolicy on.
		press(latest(SLEEP_POLICY), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, sleepPolicy());
		assertEquals("Wifi Sleep Policy Successfully modified", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("checkSleepPolicy", true));

		Settings.System.putInt(app.getContentResolver(), "wifi_sleep_policy", 0);
		openAgain(138);
		AlertDialog prompt = latest(SLEEP_POLICY);
		((CheckBox) prompt.findViewById(1211)).setChecked(true);
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, sleepPolicy());
		assertFalse(prefs.getBoolean("checkSleepPolicy", true));
	}

	@Test
	public void okOnHelpOrWhatsNewOpensPromptOnlyWhenPolicyNotNeverAndChecksOn() {
		// The first launch shows What's new and Help. While the policy is unset, OK on either
		// dialog, or on What's new reopened through showDialog(1), opens the sleep-policy prompt.
		Preferences activity = open().get();
		AlertDialog whatsNew = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		press(latest(HELP), DialogInterface.BUTTON_NEUTRAL);
		latest(SLEEP_POLICY).dismiss();
		press(whatsNew, DialogInterface.BUTTON_NEUTRAL);
		latest(SLEEP_POLICY).dismiss();
		activity.showDialog(1);
		press(latest(WHATS_NEW), DialogInterface.BUTTON_NEUTRAL);
		latest(SLEEP_POLICY).dismiss();

		// With the policy at 2, OK opens nothing new, so What's new stays the latest dialog.
		Settings.System.putInt(app.getContentResolver(), "wifi_sleep_policy", 2);
		activity.showDialog(1);
		press(latest(WHATS_NEW), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(WHATS_NEW, title(ShadowDialog.getLatestDialog()));

		// With the policy at 0 but checkSleepPolicy off, OK on Help (dialog 0) opens nothing
		// either.
		Settings.System.putInt(app.getContentResolver(), "wifi_sleep_policy", 0);
		prefs.edit().putBoolean("checkSleepPolicy", false).commit();
		activity.showDialog(0);
		press(latest(HELP), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(HELP, title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void whatsNewStoreButtonAndLinksOpen() {
		openAgain(100);
		AlertDialog whatsNew = latest(WHATS_NEW);
		// The image button starts a market details link, read from the application shadow's queue
		// of started activities.
		whatsNew.findViewById(R.id.imagebutton1).performClick();
		assertEquals("market://details?id=com.example.coinslots", shadowOf(app).getNextStartedActivity().getDataString());
		TextView links = (TextView) whatsNew.findViewById(R.id.changeTextView2);
		URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
		// Clicking the first link span in the change text starts the developer search link.
		spans[0].onClick(links);
		assertEquals("market://search?q=pub:ExampleDev", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuOpensDeveloperPageHelpAndSaves() {
		Preferences activity = openAgain(138).get();
		shadowOf(activity).clickMenuItem(R.id.marketDevPageLink);
		assertEquals("market://search?q=pub:ExampleDev", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.help);
		press(latest(HELP), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(HELP, title(ShadowDialog.getLatestDialog()));
		// Clears the entries left so far, so that assertServiceRestarted sees only what the save
		// did.
		clearServices();
		shadowOf(activity).clickMenuItem(R.id.save);
		assertServiceRestarted();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		// Save restarts the service, shows a toast and finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void watchedChangesAndLeavingRestartService() {
		ActivityController<Preferences> controller = openAgain(138);
		clearServices();
		// Changing foreground starts nothing while the screen is open, but changing timeOut
		// restarts the service at once.
		prefs.edit().putBoolean("foreground", false).commit();
		assertNull(shadowOf(app).getNextStartedService());
		prefs.edit().putInt("timeOut", 30).commit();
		assertServiceRestarted();
		// Pausing also restarts the service and shows the toast; resume brings the screen back
		// before the back press.
		controller.pause();
		assertServiceRestarted();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		controller.resume();
		// Resets the toasts so that the toast checked after back is a new one.
		ShadowToast.reset();
		controller.get().onBackPressed();
		// Back ends with result code 1, the code AppTest hands App from settings, and restarts the
		// service once more.
		assertEquals(1, shadowOf(controller.get()).getResultCode());
		assertServiceRestarted();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeRowShowsIconBesideColouredSummary() {
		Preferences activity = openAgain(138).get();
		Preference row = activity.findPreference("moreApps");
		// Builds the row's view directly; android.R.id.widget_frame is the slot that holds a
		// preference's widget.
		ViewGroup frame = (ViewGroup) row.getView(null, activity.getListView()).findViewById(android.R.id.widget_frame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The app icon is set as the background of the frame's first child, not as its image.
		assertEquals(R.drawable.icon, shadowOf(((ImageView) frame.getChildAt(0)).getBackground()).getCreatedFromResId());
		Spanned summary = (Spanned) row.getSummary();
		// The summary carries exactly one colour span.
		assertEquals(1, summary.getSpans(0, summary.length(), ForegroundColorSpan.class).length);
		assertEquals("market://search?q=pub:ExampleDev", row.getIntent().getDataString());
	}
}
