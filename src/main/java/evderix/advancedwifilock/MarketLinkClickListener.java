/*
 * On a click, builds a view intent for a market details URI with a fixed package id and starts it
 * through the Preferences reference given at construction.
 */
package evderix.advancedwifilock;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketLinkClickListener
  implements View.OnClickListener
{
  final Preferences preferences;

  MarketLinkClickListener(Preferences preferences)
  {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.coinslots"));
    preferences.startActivity(intent);
  }
}
