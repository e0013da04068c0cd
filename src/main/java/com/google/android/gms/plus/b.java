/*
 * Wraps an ac client and forwards a() to its c() and b() to its f(), so callers work through the
 * common b interface.
 */
package com.google.android.gms.plus;

import com.google.android.gms.internal.ac;

public final class b
  implements com.google.android.gms.common.b
{
  final ac client;

  b(ac client)
  {
    this.client = client;
  }

  public final void a()
  {
    this.client.c();
  }

  public final void b()
  {
    this.client.f();
  }
}
