/*
 * Launch screen with debug buttons that send WakeService a start command carrying a mode extra of
 * 0, 1 or 2, stop the service, or open Preferences. On create, and on return from Preferences, it
 * starts or restarts the service when the "enabled" preference is true (default true). In both
 * cases it then cancels the KILLWAKE_WIFI alarm that goes to Receiver. The result code 1 checked
 * on return is the one Preferences sets when Back is pressed. One intent, built in onCreate, is
 * reused for every service call, so onCreate must run before any click.
 */
package evderix.advancedwifilock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class App extends Activity
implements View.OnClickListener
{
Button firstStartButton;
Button secondStartButton;
Button settingsButton;
Button stopAllButton;
Button stopButton;
/**
 * Created once in onCreate and reused for every call. Each start rewrites the same mode extra, so
 * the last putExtra decides the mode sent.
 */
Intent wakeServiceIntent;

/**
 * Builds a PendingIntent with the same receiver, action and request code 0 that the alarm must
 * have used. AlarmManager.cancel matches on these, so changing any of them here would leave the
 * alarm armed.
 */
private void cancelWakeAlarm()
{
AlarmManager alarmManager = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
Intent killIntent = new Intent(getBaseContext(), Receiver.class);
killIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, killIntent, 0);
alarmManager.cancel(pendingIntent);
}

/**
 * Creates the widget provider directly and calls its onUpdate, refreshing the widget without
 * waiting for a system broadcast.
 */
private void updateWidget()
{
WakeWidget wakeWidget = new WakeWidget();
AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
wakeWidget.onUpdate(getBaseContext(), appWidgetManager, null);
}

protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
super.onActivityResult(requestCode, resultCode, data);
// Request code 0 is the settings launch in onClick, and result 1 is what Preferences.onBackPressed
// sets. Leaving settings another way, for example through its save menu item, skips this block.
if ((resultCode == 1) && (requestCode == 0))
{
if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("enabled", true))
{
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
// Stopping first and then starting makes the system create a fresh service instance, instead of
// only handing a new start command to a running one.
stopService(this.wakeServiceIntent);
startService(this.wakeServiceIntent);
updateWidget();
}
else
{
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
stopService(this.wakeServiceIntent);
updateWidget();
}
cancelWakeAlarm();
}
}

/**
 * Each start button sends the same intent with a different mode extra. Any view id not matched
 * returns without action.
 */
public void onClick(View view)
{
switch (view.getId())
{
default:
return;
case R.id.start1:
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
startService(this.wakeServiceIntent);
return;
case R.id.start2:
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 1);
startService(this.wakeServiceIntent);
return;
case R.id.stop:
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 2);
startService(this.wakeServiceIntent);
return;
case R.id.settings:
startActivityForResult(new Intent(getBaseContext(), Preferences.class), 0);
return;
// This case is empty and falls out of the switch to the stopService call below. It is the only
// path that reaches that call.
case R.id.stopall:
}
stopService(this.wakeServiceIntent);
}

public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.debugmain);
this.firstStartButton = ((Button)findViewById(R.id.start1));
this.secondStartButton = ((Button)findViewById(R.id.start2));
this.stopButton = ((Button)findViewById(R.id.stop));
this.stopAllButton = ((Button)findViewById(R.id.stopall));
this.settingsButton = ((Button)findViewById(R.id.settings));
this.firstStartButton.setOnClickListener(this);
this.secondStartButton.setOnClickListener(this);
this.stopButton.setOnClickListener(this);
this.stopAllButton.setOnClickListener(this);
this.settingsButton.setOnClickListener(this);
this.wakeServiceIntent = new Intent(this, WakeService.class);
// If the key was never written, the default true means the service starts on the very first run.
if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("enabled", true))
{
this.wakeServiceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
startService(this.wakeServiceIntent);
}
// The alarm is cancelled whether or not the service was started.
cancelWakeAlarm();
}

public boolean onCreateOptionsMenu(Menu menu)
{
getMenuInflater().inflate(R.menu.menu, menu);
return true;
}

protected void onDestroy()
{
super.onDestroy();
}

public boolean onOptionsItemSelected(MenuItem item)
{
switch (item.getItemId())
{
case R.id.help:
// The OK button's listener gets this activity. What it does is defined in AppDialogListener.
new AlertDialog.Builder(this).setTitle("Help - v1.2").setMessage(R.string.help_text).setIcon(R.drawable.icon).setNeutralButton("OK", new AppDialogListener(this)).show();
break;
default:
break;
}
return true;
}

protected void onResume()
{
super.onResume();
}
}
