/*
 * Holds fixed int ids for the Facebook, Twitter and default icon drawables used by both preference
 * classes.
 */
package evderix.facebooklikeus;

public final class DrawableIds
{
    // aapt-generated IDs
    public static final int facebookIcon = 2130837528;
    public static final int defaultIcon = 2130837529;
    public static final int twitterIcon = 2130837553;
}
