// Stand-in for Google Play services (a sign-in / social service, not served here): the
// availability check, answered from whether the package manager holds com.google.android.gms.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class e
{
  /** 0 when Play services is installed, 1 when it is missing. */
  public static int a(Context context)
  {
    try
    {
      // Installation is all that is checked here, whereas Play services' own availability check
      // also reports outdated or disabled services with other codes.
      context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      return 0;
    }
    catch (PackageManager.NameNotFoundException missing)
    {
      return 1;
    }
  }
}
