// Stand-in for Google Play services (a sign-in / social service, not served here): the +1
// client's options, as com.google.android.gms.plus.c builds them.
package com.google.android.gms.plus;

public final class a
{
  final String accountName;
  final String[] scopes;
  final String[] actions;
  final String[] features;
  final String packageName;
  final String callingPackageName;
  final String applicationName;

  public a(String accountName, String[] scopes, String[] actions, String[] features, String packageName, String callingPackageName, String applicationName)
  {
    this.accountName = accountName;
    this.scopes = scopes;
    this.actions = actions;
    this.features = features;
    this.packageName = packageName;
    this.callingPackageName = callingPackageName;
    this.applicationName = applicationName;
  }
}
