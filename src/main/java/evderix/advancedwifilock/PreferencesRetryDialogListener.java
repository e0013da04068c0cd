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
    // Same check as the other prompt listeners: dialog 2 opens only when not yet handled and
    // shouldShowDialog is true.
    if ((!preferences.isDialogHandled()) && (preferences.shouldShowDialog()))
      preferences.showDialog(2);
  }
}
