// Stand-in for Google Play services (a sign-in / social service, not served here): the +1 button,
// a plain button with the word +1 that keeps the address it is set up for.
package com.google.android.gms.plus;

import android.content.Context;
import android.widget.Button;

/**
 * Play services' PlusOneButton extends FrameLayout, not Button.
 */
public class PlusOneButton extends Button
{
  String url;
  int size;

  public PlusOneButton(Context context)
  {
    super(context);
    setText("+1");
  }

  /** Sets the button up for url at the given size. */
  public void a(String url, int size)
  {
    this.url = url;
    this.size = size;
  }
}
