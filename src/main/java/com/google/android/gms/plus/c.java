/*
 * Builder that gathers an account name, scopes, actions, features and package names around a
 * Context and two callbacks. b() packs these into an a options object, wraps that in a new ac
 * client and returns the client inside a b handle. The scope list starts with one login scope, and
 * a() empties it so the caller can build with no scopes.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.internal.ac;

import java.util.ArrayList;

public final class c
{
  private String accountName;
  private String packageName;
  private com.google.android.gms.common.c connectionCallbacks;
  private com.google.android.gms.common.d connectionFailedListener;
  private Context context;
  private String applicationName;
  private String callingPackageName;
  private String[] features;
  private ArrayList scopes;
  private String[] actions;

  public c(Context context, com.google.android.gms.common.c connectionCallbacks, com.google.android.gms.common.d connectionFailedListener)
  {
    this.context = context;
    this.connectionCallbacks = connectionCallbacks;
    this.connectionFailedListener = connectionFailedListener;
    this.scopes = new ArrayList();
    this.callingPackageName = this.context.getPackageName();
    this.packageName = this.context.getPackageName();
    // The builder seeds the scope list here, so a caller that never calls a() always sends this
    // login scope.
    this.scopes.add("https://www.googleapis.com/auth/plus.login");
  }

  public final c a()
  {
    this.scopes.clear();
    return this;
  }

  public final b b()
  {
    // A missing account is replaced by a fixed placeholder string, so a is never built with a null
    // account name.
    if (this.accountName == null)
      this.accountName = "<<default account>>";

    // The list is copied into an array sized to its current length, so after a() the options get
    // an empty array, not null.
    String[] scopeArray = new String[this.scopes.size()];
    this.scopes.toArray(scopeArray);
    a options = new a(this.accountName, scopeArray, this.actions, this.features, this.packageName, this.callingPackageName, this.applicationName);
    return new b(new ac(this.context, options, this.connectionCallbacks, this.connectionFailedListener));
  }
}
