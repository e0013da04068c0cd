package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.internal.ac;

import java.util.ArrayList;

public final class c
{
  private String b;
  private String h;
  private com.google.android.gms.common.c c;
  private com.google.android.gms.common.d d;
  private Context a;
  private String j;
  private String i;
  private String[] g;
  private ArrayList e;
  private String[] f;

  /**
   * Both package-name fields start as the caller's package name. The scope list starts with the
   * plus.login scope; call a() to drop it.
   */
  public c(Context context, com.google.android.gms.common.c connectionCallbacks, com.google.android.gms.common.d connectionFailedListener)
  {
    this.a = context;
    this.c = connectionCallbacks;
    this.d = connectionFailedListener;
    this.e = new ArrayList();
    this.i = this.a.getPackageName();
    this.h = this.a.getPackageName();
    this.e.add("https://www.googleapis.com/auth/plus.login");
  }

  public final c a()
  {
    this.e.clear();
    return this;
  }

  public final b b()
  {
    // An unset account name falls back to a placeholder string before the options are built.
    if (this.b == null)
      this.b = "<<default account>>";

    // The scopes are copied into a new array, so later changes to the list do not alter options
    // already built.
    String[] scopeArray = new String[this.e.size()];
    this.e.toArray(scopeArray);
    a_2 options = new a_2(this.b, scopeArray, this.f, this.g, this.h, this.i, this.j);
    return new b(new ac(this.a, options, this.c, this.d));
  }
}
