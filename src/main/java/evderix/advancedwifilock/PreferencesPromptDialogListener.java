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
    // Dialog 2 opens only when no dialog has been handled and shouldShowDialog returns true.
    if ((!preferences.isDialogHandled()) && (preferences.shouldShowDialog()))
      preferences.showDialog(2);
  }
}
