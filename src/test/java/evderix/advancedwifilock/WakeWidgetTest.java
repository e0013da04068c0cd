/*
 * Checks that the TOGGLELOCK broadcast flips the "enabled" preference, stops WakeService and
 * starts it again only when enabling, and redraws the widget with the matching image. A plain
 * update broadcast redraws from the stored value alone. drawnWith returns the drawable resource
 * the widget's canvas image was created from.
 */
package evderix.advancedwifilock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WakeWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private int drawnWith(int widgetId) {
		// getViewFor returns the view built from the last RemoteViews the provider sent for that
		// widget id.
		ImageView canvas = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widgetCanvas);
		return shadowOf(canvas.getDrawable()).getCreatedFromResId();
	}

	private void toggle() {
		// Clears earlier starts so each toggle is checked on its own; the assertions consume the
		// stopped entries.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("evderix.advancedwifilock.intent.action.TOGGLELOCK"));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void toggleFlipsEnabledStartsOrStopsServiceAndRedraws() {
		// Creating the widget runs the provider's update, so it is drawn at once with the off
		// image while "enabled" is unset.
		int widgetId = widgets.createWidget(WakeWidget.class, R.layout.lock_widget);
		assertEquals(R.drawable.widget, drawnWith(widgetId));

		toggle();
		// "enabled" was unset and so read as false, which makes the first toggle set it to true.
		assertTrue(prefs.getBoolean("enabled", false));
		assertEquals(WakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("evderix.advancedwifilock.lockservice", -1));
		assertEquals(R.drawable.widgetgreen, drawnWith(widgetId));

		toggle();
		assertFalse(prefs.getBoolean("enabled", true));
		assertEquals(WakeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(R.drawable.widget, drawnWith(widgetId));

		prefs.edit().putBoolean("enabled", true).commit();
		// The update broadcast is addressed to the provider class alone.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WakeWidget.class));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.widgetgreen, drawnWith(widgetId));
	}
}
