package evderix.advancedwifilock;

import android.content.DialogInterface;

final class PreferencesRetryDialogListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesRetryDialogListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Same check as the other prompt listeners: dialog 2 opens only when the policy is not Never
    // and the check is still on.
    if ((!preferences.isSleepPolicyNever()) && (preferences.shouldCheckSleepPolicy()))
      preferences.showDialog(2);
  }
}
