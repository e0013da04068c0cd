/*
 * Holds the fixed layout id that PreferenceFacebook inflates as its dialog content.
 */
package evderix.facebooklikeus;

public final class LayoutIds
{
    // aapt-generated IDs
    public static final int dialogLayoutId = 2130903042;
}
