// Stand-in for Google Play services (a sign-in / social service, not served here): the connection callbacks that FacebooklikeusActivity hands the +1 client.
package com.google.android.gms.common;

public interface c
{
}
