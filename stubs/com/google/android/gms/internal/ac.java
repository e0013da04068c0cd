// Stand-in for Google Play services (a sign-in / social service, not served here): the +1 client.
// It talks to no server; it only keeps whether it is connected.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.plus.a;

public final class ac
{
  private final Context context;
  private final a options;
  private final com.google.android.gms.common.c connectionCallbacks;
  private final com.google.android.gms.common.d connectionFailedListener;
  private boolean connected;

  public ac(Context context, a options, com.google.android.gms.common.c connectionCallbacks, com.google.android.gms.common.d connectionFailedListener)
  {
    this.context = context;
    this.options = options;
    this.connectionCallbacks = connectionCallbacks;
    this.connectionFailedListener = connectionFailedListener;
  }

  /** Connects. */
  public final void c()
  {
    // Only the flag changes here; the callbacks and listener are never called, whereas Play
    // services reports each connection's outcome through them.
    this.connected = true;
  }

  /** Disconnects. */
  public final void f()
  {
    this.connected = false;
  }
}
