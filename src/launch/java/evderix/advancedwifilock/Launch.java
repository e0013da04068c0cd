/*
 * Resolves the manifest's launcher activity through the package manager, runs it through create,
 * start and resume under Robolectric, and prints every button label on its screen by walking the
 * view tree. It then takes the first service start that the activity recorded on the application
 * shadow. It builds that service from the class name in the intent and delivers one start command.
 * Finally it reports the command extra and whether the service put itself in the foreground.
 */
package evderix.advancedwifilock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android would: the launcher activity from the manifest, then the service it
 * asks for. Prints what the screen shows. Not a test: run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Limiting the intent to this package keeps the lookup on this app's own launcher entry,
		// so the manifest must declare one.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup runs create, start and resume, so any service the activity starts in those
		// callbacks is already queued when the queue is read below.
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		System.out.println("Launched " + cls.getName() + " (" + activity.getTitle() + "), the screen shows:");
		print(activity.getWindow().getDecorView());
		// Only the first queued start is taken; any later ones are left unread.
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			System.out.println("No service was started.");
			return;
		}
		// create runs before the command, as the system would do, and startCommand passes flags 0
		// and start id 1.
		ServiceController<?> service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
		// A printed -1 means the intent carried no command extra.
		System.out.println(started.getComponent().getShortClassName() + " is running, command "
				+ started.getIntExtra("evderix.advancedwifilock.lockservice", -1) + ", in the foreground: "
				+ (shadowOf(service.get()).getLastForegroundNotification() != null));
	}

	/**
	 * Goes depth first: a button prints its label and is not descended into, and any other leaf
	 * view prints nothing.
	 */
	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
