/*
 * Holds the fixed id of the preferences XML that the activity loads first.
 */
package evderix.facebooklikeus;

public final class XmlIds
{
    // aapt-generated IDs
    public static final int preferencesXmlId = 2130968577;
}
