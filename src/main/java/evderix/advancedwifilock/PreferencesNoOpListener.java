/*
 * Dialog button listener holding a Preferences reference whose click handler runs no code, so
 * pressing that button starts nothing further.
 */
package evderix.advancedwifilock;

import android.content.DialogInterface;

final class PreferencesNoOpListener
  implements DialogInterface.OnClickListener
{
  final Preferences preferences;

  PreferencesNoOpListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
