/*
 * Dialog button listener that turns off the sleep policy check through Preferences when the given
 * check box is ticked at click time; otherwise the click has no effect.
 */
package evderix.advancedwifilock;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class SleepPolicyCheckListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  SleepPolicyCheckListener(Preferences preferences, CheckBox checkBox)
  {
    this.preferences = preferences;
    this.checkBox = checkBox;
  }
private final CheckBox checkBox;
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
	  if (checkBox.isChecked()){
		  Preferences.disableSleepPolicyCheck(preferences);
    }
  }
}
