package evderix.advancedwifilock;

import android.content.DialogInterface;

final class PreferencesPromptDialogListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesPromptDialogListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Dialog 2 opens only when the sleep policy is not Never and the check is still on.
    if ((!preferences.isSleepPolicyNever()) && (preferences.shouldCheckSleepPolicy()))
      preferences.showDialog(2);
  }
}
