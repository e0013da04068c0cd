/*
 * Settings screen that keeps the lock service in line with stored preferences. Back, the save menu
 * item, pause and any change to one of five watched keys all run restartWakeService. That method
 * stops and restarts WakeService, or only stops it, according to "enabled", cancels the kill alarm
 * and refreshes the widget. onCreate tracks first launch and version upgrades in shared
 * preferences to choose which dialogs to show. It offers the Wifi sleep policy prompt only when no
 * other dialog appeared in this launch. onCreateDialog builds every dialog by id, and onResume and
 * onPause pair the change listener's registration.
 */
package evderix.advancedwifilock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class Preferences extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener
{
/**
 * Set whenever onCreate shows a dialog. It keeps the sleep policy prompt from appearing on top of
 * the first launch or upgrade dialogs.
 */
private boolean dialogShownThisLaunch = false;

final boolean shouldCheckSleepPolicy()
{
    // An absent key counts as true, so the check stays on until disableSleepPolicyCheck writes
    // false.
    return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("checkSleepPolicy", true);
}

final boolean isSleepPolicyNever()
{
    // 2 is the value setSleepPolicyNever writes and the one dialog 2 labels "Never". An unset
    // setting (-1) therefore counts as not Never.
    return getSleepPolicy() == 2;
}

/**
 * Same alarm cancel as in App. The action, receiver and request code 0 must match the ones used
 * when the alarm was set, or nothing is cancelled.
 */
private void cancelWakeAlarm()
{
    AlarmManager alarmManager = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
    Intent killIntent = new Intent(getBaseContext(), Receiver.class);
    killIntent.setAction("evderix.advancedwifilock.intent.action.KILLWAKE_WIFI");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, killIntent, 0);
    alarmManager.cancel(pendingIntent);
}

// Returns -1 when the system setting is not set
private int getSleepPolicy()
{	
    return Settings.System.getInt(getContentResolver(),
    "wifi_sleep_policy", -1); 
}

/**
 * Static and takes the activity, so objects outside it can apply the change. putInt returns false
 * when the write fails, and only then is a toast shown.
 */
static void setSleepPolicyNever(Preferences preferences)
{
    if (!Settings.System.putInt(preferences.getContentResolver(), "wifi_sleep_policy", 2))
        Toast.makeText(preferences.getApplicationContext(), "Failed to modify Sleep policy", Toast.LENGTH_SHORT).show();
}

/**
 * Returns 0 when the package info can't be read. onCreate also treats a stored 0 as "never
 * recorded", so a failed lookup looks like an unrecorded version.
 */
private int getVersionCode()
{
PackageInfo packageInfo;
try
{
packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
}
catch (PackageManager.NameNotFoundException e)
{
Log.e("AdvancedWifiLock", "Failed to get package info", e);
packageInfo = null;
}
if (packageInfo == null)
return 0;
return packageInfo.versionCode;
}

static void disableSleepPolicyCheck(Preferences preferences)
{
    // The write is committed synchronously, so the next shouldCheckSleepPolicy call already sees
    // false and dialog 2 is not offered again.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext()).edit();
    editor.putBoolean("checkSleepPolicy", false);
    editor.commit();
}

/**
 * The alarm is cancelled in both branches. When enabled, the service is stopped before it is
 * started so a fresh instance runs. This method runs on many paths: onCreate, onPause, Back, save
 * and watched key changes. One exit can run it more than once.
 */
private void restartWakeService()
{
        Intent serviceIntent = new Intent(this, WakeService.class);
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("enabled", true)) {
            serviceIntent.putExtra("evderix.advancedwifilock.lockservice", 0);
            stopService(serviceIntent);
            startService(serviceIntent);
            cancelWakeAlarm();
        } else {

            cancelWakeAlarm();
            stopService(serviceIntent);
        }

        WakeWidget wakeWidget = new WakeWidget();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
        wakeWidget.onUpdate(getBaseContext(), appWidgetManager, null);
    }

    /**
     * Opens the store listing through a market: URI with ACTION_VIEW, leaving the choice of app to
     * the system.
     */
    public void coinSlotsMarketIntent() {
        Uri marketUri = Uri.parse("market://details?id=com.example.coinslots");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);
    }

    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or
        // App.onActivityResult would not see code 1.
        setResult(1);
        super.onBackPressed();
        restartWakeService();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // isFirstLaunch defaults to true, so a fresh install takes this branch once, and this
        // branch sets the flag to false.
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("isFirstLaunch", true)) {
            SharedPreferences.Editor firstLaunchEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            firstLaunchEditor.putBoolean("isFirstLaunch", false);
            firstLaunchEditor.putBoolean("foreground", true);
            // Both version keys get the installed version. For example, installing version 5
            // stores 5 as current and 5 as first.
            firstLaunchEditor.putInt("currentVersionCode", getVersionCode());
            firstLaunchEditor.putInt("firstVersionCode", getVersionCode());
            firstLaunchEditor.commit();
            // Dialog 4 (what's new) and dialog 0 (help with changelog) are both requested on first
            // launch. The flag then blocks the sleep policy prompt below.
            showDialog(4);
            showDialog(0);
            this.dialogShownThisLaunch = true;

            // Defaults are written after the dialogs are requested. restartWakeService at the end
            // of onCreate reads "enabled" as true.
            SharedPreferences.Editor defaultsEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            defaultsEditor.putBoolean("enabled", true);
            defaultsEditor.putBoolean("timeoutEnabled", false);
            defaultsEditor.putInt("timeOut", 15);
            defaultsEditor.putBoolean("autoDisableEnabled", true);
            defaultsEditor.putInt("autoDisableGrace", 60);
            defaultsEditor.putBoolean("mainsTimeout", true);
            defaultsEditor.commit();
        } else {
            // An absent "foreground" reads as true and is written back unchanged below, which
            // makes the default persistent.
            boolean foreground = sharedPreferences.getBoolean("foreground", true);
            int versionCode = getVersionCode();
            int currentVersionCode = sharedPreferences.getInt("currentVersionCode", 0);
            int firstVersionCode = sharedPreferences.getInt("firstVersionCode", 0);
            // A stored 0 means no version was ever recorded. That version is then treated as both
            // the first and the current one, and the what's new dialog is shown.
            if (currentVersionCode == 0) {
                showDialog(4);
                this.dialogShownThisLaunch = true;
                // Only an install whose version is 2 forces the timeout off. Other versions keep
                // the stored value.
                if (versionCode == 2) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("timeoutEnabled", false);
                    editor.commit();
                }
                currentVersionCode = versionCode;
                firstVersionCode = versionCode;
            }
            else if (versionCode > currentVersionCode) {
                showDialog(4);
                this.dialogShownThisLaunch = true;
                if (versionCode == 2) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("timeoutEnabled", false);
                    editor.commit();
                }
                currentVersionCode = versionCode;
            }


            // The version keys are written on every non-first launch, with newVersion always set
            // to the installed code.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("currentVersionCode", currentVersionCode);
            editor.putInt("firstVersionCode", firstVersionCode);
            editor.putInt("newVersion", versionCode);
            editor.putBoolean("foreground", foreground);
            editor.commit();
        }

        // All three must hold. For example, with policy unset (-1), the check enabled and no
        // earlier dialog, dialog 2 appears.
        if ((!(this.dialogShownThisLaunch))&& (!(isSleepPolicyNever())) && (shouldCheckSleepPolicy())) {
            showDialog(2);
            this.dialogShownThisLaunch = true;
        }
        // The preference screen must be loaded before onResume, which reads getPreferenceScreen()
        // to register the listener.
        addPreferencesFromResource(R.xml.preferences);
        restartWakeService();
    }

/**
 * Each case builds its own view and listener and calls show() on the builder. The unknown-id path
 * returns null.
 */
protected Dialog onCreateDialog(int id)
{
LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
AlertDialog dialog;
switch (id)
{
case 0:
{
ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.helpscroll, null);
TextView textView = (TextView)scrollView.findViewById(R.id.textView1);
textView.append(Html.fromHtml("<b>Changelog</b><br>"));
textView.append(getText(R.string.change_text));
dialog = new AlertDialog.Builder(this).setTitle("Help - v1.3.8").setIcon(R.drawable.icon).setView(scrollView).setNeutralButton("OK", new PreferencesShowDialogListener(this)).show();
break;
}
case 1:
{
ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.helpscroll, null);
TextView textView = (TextView)scrollView.findViewById(R.id.textView1);
textView.setText("");
textView.append(Html.fromHtml(""));
textView.append(getText(R.string.change_text));
dialog = new AlertDialog.Builder(this).setTitle("What's new - v1.3.8").setIcon(R.drawable.icon).setView(scrollView).setNeutralButton("OK", new PreferencesRetryDialogListener(this)).show();
break;
}
case 2:
{
ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.helpscroll, null);
CheckBox neverAskBox = new CheckBox(this);
// A fixed id lets the label's RIGHT_OF and ALIGN rules refer to this box inside the
// RelativeLayout.
neverAskBox.setId(1211);
RelativeLayout helpLayout = (RelativeLayout)scrollView.findViewById(R.id.helpLL);
// Box under the text, label beside it at the same height.
RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
boxParams.addRule(RelativeLayout.BELOW, R.id.textView1);
boxParams.setMargins(10, 0, 0, 0);
neverAskBox.setLayoutParams(boxParams);
helpLayout.addView(neverAskBox);
TextView neverAskLabel = new TextView(this);
neverAskLabel.setText("Never ask again");
neverAskLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
labelParams.addRule(RelativeLayout.RIGHT_OF, neverAskBox.getId());
labelParams.addRule(RelativeLayout.BELOW, R.id.textView1);
labelParams.addRule(RelativeLayout.ALIGN_TOP, neverAskBox.getId());
labelParams.addRule(RelativeLayout.ALIGN_BOTTOM, neverAskBox.getId());
neverAskLabel.setLayoutParams(labelParams);
helpLayout.addView(neverAskLabel);
TextView textView = (TextView)scrollView.findViewById(R.id.textView1);
StringBuilder message = new StringBuilder("The Android System Wifi Sleep Policy is currently set to <font color='red'>\"");
String policyName;
// Any value other than 0, 1 or 2, including the -1 returned when the setting is unset, is shown as
// "Default".
switch (getSleepPolicy())
{
case 0:
policyName = "Default (When screen turns off)";
break;
case 1:
policyName = "Never when plugged in";
break;
case 2:
policyName = "Never";
break;
default:
policyName = "Default";
break;
}
// Html.fromHtml renders the font colours and line breaks. SPANNABLE keeps the result as styled
// text.
textView.setText(Html.fromHtml(message.append(policyName).append("\"</font><BR>It is strongly recommended that you modify this to <font color='#00FF00'>\"Never\"</font>.<BR><BR>Would you like to change that now?").toString()), TextView.BufferType.SPANNABLE);
// Both buttons' listeners get the activity and the checkbox, so each can read the "Never ask
// again" state when pressed.
dialog = new AlertDialog.Builder(this).setTitle("Wifi Sleep Policy").setIcon(android.R.drawable.ic_dialog_alert).setView(scrollView).setPositiveButton("Yes", new SleepPolicyConfirmListener(this, neverAskBox)).setNegativeButton("No", new SleepPolicyCheckListener(this, neverAskBox)).show();
break;
}
case 3:
{
ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.helpscroll, null);
TextView textView = (TextView)scrollView.findViewById(R.id.textView1);
textView.append(Html.fromHtml("<b>Changelog</b><br>"));
textView.append(getText(R.string.change_text));
dialog = new AlertDialog.Builder(this).setTitle("Help - v1.3.8").setIcon(R.drawable.icon).setView(scrollView).setNeutralButton("OK", new PreferencesNoOpListener(this)).show();
break;
}
case 4:
{
ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.changescrollicon, null);
((ImageButton)scrollView.findViewById(R.id.imagebutton1)).setOnClickListener(new MarketLinkClickListener(this));
((TextView)scrollView.findViewById(R.id.changeTextView2)).setMovementMethod(LinkMovementMethod.getInstance());
TextView textView = (TextView)scrollView.findViewById(R.id.changeTextView1);
textView.setText("");
textView.append(Html.fromHtml(""));
textView.append(getText(R.string.change_text));
dialog = new AlertDialog.Builder(this).setTitle("What's new - v1.3.8").setIcon(R.drawable.icon).setView(scrollView).setNeutralButton("OK", new PreferencesPromptDialogListener(this)).show();
break;
}
default:
dialog = null;
break;
}
return dialog;
}

public boolean onCreateOptionsMenu(Menu menu)
{
getMenuInflater().inflate(R.menu.menu, menu);
return true;
}

public boolean onOptionsItemSelected(MenuItem item)
{
switch (item.getItemId())
{
case R.id.marketDevPageLink:
// This opens a store search for the publisher, not a single app listing.
Uri publisherUri = Uri.parse("market://search?q=pub:ExampleDev");
Intent publisherIntent = new Intent(Intent.ACTION_VIEW, publisherUri);
startActivity(publisherIntent);
break;
case R.id.help:
showDialog(3);
break;
// finish() leads to onPause, which runs restartWakeService again. isFinishing() is then true
// there, which stops a second toast.
case R.id.save:
restartWakeService();
Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
finish();
break;
// The literal 2 is matched as a menu item id and opens the main App screen.
case 2:
startActivity(new Intent(getBaseContext(), App.class));
break;
default:
break;
}
return true;
}

protected void onPause()
{
super.onPause();
// Unregistering before the restart means nothing after this point in the pause triggers
// onSharedPreferenceChanged. onResume registers the listener again.
getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
restartWakeService();
// Back and save already show their own toast and finish the activity. This toast appears only when
// the activity is paused without finishing.
if (!(isFinishing()))
{
Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
}
}

protected void onResume()
{
super.onResume();
getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
}

public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
{
// Only these five keys restart the service. Changes to any other key, such as checkSleepPolicy or
// the version keys, are ignored here.
if ((key.equals("enabled")) || (key.equals("timeoutEnabled")) || (key.equals("autoDisableGrace")) || (key.equals("autoDisableEnabled")) || (key.equals("timeOut")))
restartWakeService();
}

protected void onStart()
{
super.onStart();
}
}
