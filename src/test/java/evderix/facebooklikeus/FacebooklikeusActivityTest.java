/*
 * Checks FacebooklikeusActivity: which rows it shows given the stored answers and whether the Play
 * services package is installed, and what confirming or declining a row's dialog stores and opens.
 * It also covers the direct rows that open at once, the +1 row's dialog, and that the plus client
 * is connected only while the activity is started. Opened links are read from the queue of started
 * activities. onlyAppsFor makes a start fail unless a viewer exists, which sends the activity to
 * its web links.
 */
package evderix.facebooklikeus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.plus.PlusOneButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebooklikeusActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static FacebooklikeusActivity open() {
		return Robolectric.buildActivity(FacebooklikeusActivity.class).setup().get();
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing a package with this name is what adds the third direct row, the +1 row, so
		// the direct screen grows from 2 rows to 3.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Starts of the given intents now throw unless an installed activity takes their scheme. */
	private void onlyAppsFor(String... schemes) {
		// With activity checking on, a start that no activity resolves throws
		// ActivityNotFoundException.
		shadowOf(app).checkActivities(true);
		for (String scheme : schemes) {
			// A made-up viewer per scheme; ACTION_VIEW with CATEGORY_DEFAULT and the scheme is
			// what a plain view start needs in order to resolve.
			ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(scheme);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		}
	}

	/**
	 * The one intent object is started for the profile and then set to the follow address, and
	 * Robolectric keeps the object, so the profile start is counted as it happens.
	 */
	private static Instrumentation.ActivityMonitor watchTwitterProfile() {
		IntentFilter profile = new IntentFilter(Intent.ACTION_VIEW);
		profile.addDataScheme("twitter");
		profile.addDataAuthority("user", null);
		// A monitor that does not block and returns no result; getHits counts matching starts as
		// they happen.
		return ShadowInstrumentation.getInstrumentation().addMonitor(profile, null, false);
	}

	private String nextStarted() {
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getDataString();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static boolean connected(FacebooklikeusActivity activity) throws Exception {
		// Reads plusClient.client.connected by reflection, so renaming any of these fields breaks
		// the test.
		return (Boolean) field(field(field(activity, "plusClient"), "client"), "connected");
	}

	private void confirm(FacebooklikeusActivity activity, String key, int button) {
		PreferenceFacebook row = (PreferenceFacebook) activity.findPreference(key);
		// performClick opens the row's dialog; the chosen button is then pressed and the posted
		// work is run.
		row.performClick(activity.getPreferenceScreen());
		((AlertDialog) row.getDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensWithRowsDropsLikedOnesAndConnectsWhileStarted() throws Exception {
		ActivityController<FacebooklikeusActivity> controller = Robolectric.buildActivity(FacebooklikeusActivity.class).setup();
		FacebooklikeusActivity activity = controller.get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		assertTrue(activity.findPreference("facebook").isEnabled());
		assertTrue(activity.findPreference("twitter").isEnabled());
		// The last row on the screen is Buy.
		Preference buy = screen.getPreference(screen.getPreferenceCount() - 1);
		assertEquals("Buy", buy.getTitle());
		buy.performClick(screen);
		// A device refuses a dialog window without the activity's token.
		assertNotNull(((PreferenceFacebook) buy).getDialog().getWindow().getAttributes().token);
		// Clicking Buy shows its dialog, with a window token, and also starts the market link.
		assertEquals("market://details?id=com.example.volume.unlocker", nextStarted());
		// Without Play services, the direct screen holds 2 rows.
		assertEquals(2, ((PreferenceScreen) activity.findPreference("prefscreen")).getPreferenceCount());
		assertTrue(connected(activity));
		// Pausing and then stopping disconnects the client.
		controller.pause().stop();
		assertFalse(connected(activity));

		// A stored true for "facebook" removes that row on the next open, and with Play services
		// installed the direct screen has 3 rows.
		prefs.edit().putBoolean("facebook", true).commit();
		installPlayServices();
		activity = open();
		assertNull(activity.findPreference("facebook"));
		assertTrue(activity.findPreference("twitter").isEnabled());
		assertEquals(3, ((PreferenceScreen) activity.findPreference("prefscreen")).getPreferenceCount());
	}

	@Test
	public void confirmingOpensAppOrWebStoresTrueAndThanks() {
		FacebooklikeusActivity activity = open();
		confirm(activity, "facebook", DialogInterface.BUTTON_POSITIVE);
		// Confirming opens the app link, stores true and disables the row with the summary Thanks.
		assertEquals("fb://page/100000000000000", nextStarted());
		assertTrue(prefs.getBoolean("facebook", false));
		Preference facebook = activity.findPreference("facebook");
		assertFalse(facebook.isEnabled());
		assertEquals("Thanks", facebook.getSummary().toString());
		Instrumentation.ActivityMonitor profile = watchTwitterProfile();
		// The monitor counts the profile start. Both queued entries show the follow address
		// because the queue holds the same intent object twice.
		confirm(activity, "twitter", DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, profile.getHits());
		assertEquals("twitter://follow?user_id=100000000", nextStarted());
		assertEquals("twitter://follow?user_id=100000000", nextStarted());

		// With prefs cleared and only an http viewer installed, both confirms fall back to web
		// addresses, one start each.
		prefs.edit().clear().commit();
		onlyAppsFor("http");
		activity = open();
		confirm(activity, "facebook", DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.facebook.com/pages/ExampleStudio/100000000000000", nextStarted());
		confirm(activity, "twitter", DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://twitter.com/examplestudio", nextStarted());
		assertNull(nextStarted());
	}

	@Test
	public void declineStoresFalse() {
		FacebooklikeusActivity activity = open();
		// Declining stores false, keeps the row enabled and opens nothing.
		confirm(activity, "twitter", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("twitter", true));
		assertTrue(activity.findPreference("twitter").isEnabled());
		assertNull(nextStarted());
	}

	@Test
	public void directRowsOpenAtOnceAndPlusOneRowOpensItsDialog() {
		installPlayServices();
		FacebooklikeusActivity activity = open();
		PreferenceScreen direct = (PreferenceScreen) activity.findPreference("prefscreen");
		// Direct rows open their links without a dialog.
		direct.getPreference(0).performClick(direct);
		assertEquals("fb://page/100000000000000", nextStarted());
		Instrumentation.ActivityMonitor profile = watchTwitterProfile();
		direct.getPreference(1).performClick(direct);
		assertEquals(1, profile.getHits());
		assertEquals("twitter://follow?user_id=100000000", nextStarted());
		assertEquals("twitter://follow?user_id=100000000", nextStarted());

		DirectPreferenceFacebook plusOne = (DirectPreferenceFacebook) direct.getPreference(2);
		// The row's widget_frame holds a PlusOneButton.
		ViewGroup frame = (ViewGroup) plusOne.getView(null, activity.getListView()).findViewById(android.R.id.widget_frame);
		assertTrue(frame.getChildAt(0) instanceof PlusOneButton);
		assertFalse(plusOne.plusOneDialog.isShowing());
		((View) frame.getParent()).performClick();
		assertTrue(plusOne.plusOneDialog.isShowing());
	}
}
