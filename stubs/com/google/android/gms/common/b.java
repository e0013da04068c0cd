// Stand-in for Google Play services (a sign-in / social service, not served here): the Play services client that com.google.android.gms.plus.b stands for.
package com.google.android.gms.common;

public interface b
{
}
