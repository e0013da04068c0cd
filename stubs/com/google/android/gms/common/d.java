// Stand-in for Google Play services (a sign-in / social service, not served here): the connection-failed listener that FacebooklikeusActivity hands the +1 client.
package com.google.android.gms.common;

public interface d
{
}
