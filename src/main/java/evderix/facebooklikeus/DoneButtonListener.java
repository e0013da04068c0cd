/*
 * Click listener for the Done button of the +1 dialog; it keeps the preference it was made for but
 * takes no action when clicked.
 */
package evderix.facebooklikeus;

import android.content.DialogInterface;

/**
 * Done button of the +1 dialog; the dialog closes by itself, so onClick does nothing more.
 */
final class DoneButtonListener
  implements DialogInterface.OnClickListener
{
  final DirectPreferenceFacebook preference;

  DoneButtonListener(DirectPreferenceFacebook preference)
  {
    this.preference = preference;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
