/*
 * Dialog button listener holding an App reference; a click on it runs no code.
 */
package evderix.advancedwifilock;

import android.content.DialogInterface;

final class AppDialogListener
  implements DialogInterface.OnClickListener
{
  final App app;

  AppDialogListener(App app)
  {
    this.app = app;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
