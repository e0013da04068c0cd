package evderix.advancedwifilock;

import android.content.DialogInterface;

final class PreferencesShowDialogListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesShowDialogListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Opens dialog 2 only when the sleep policy is not Never yet and the check is still on.
    if ((!preferences.isSleepPolicyNever()) && (preferences.shouldCheckSleepPolicy()))
      preferences.showDialog(2);
  }
}
