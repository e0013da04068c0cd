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
    // Opens dialog 2 only when no dialog is handled yet and shouldShowDialog allows it.
    if ((!preferences.isDialogHandled()) && (preferences.shouldShowDialog()))
      preferences.showDialog(2);
  }
}
