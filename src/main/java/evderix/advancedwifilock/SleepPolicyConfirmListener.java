/*
 * Dialog button listener that sets the wifi sleep policy to Never through Preferences, shows a
 * short confirmation toast and, if the check box is ticked when clicked, also turns off further
 * sleep policy checks.
 */
package evderix.advancedwifilock;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

final class SleepPolicyConfirmListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  SleepPolicyConfirmListener(Preferences preferences, CheckBox checkBox)
  {
    this.preferences = preferences;
    this.checkBox = checkBox;
  }
private final CheckBox checkBox;
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Preferences.setSleepPolicyNever(preferences);
    
    Toast.makeText(preferences.getApplicationContext(), "Wifi Sleep Policy Successfully modified", Toast.LENGTH_SHORT).show();
    if (checkBox.isChecked())
    	Preferences.disableSleepPolicyCheck(preferences);
  }
}
