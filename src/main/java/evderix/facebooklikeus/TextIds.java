/*
 * Holds the fixed id of the TextView that shows the dialog message in that layout.
 */
package evderix.facebooklikeus;

public final class TextIds
{
    // aapt-generated IDs
    public static final int messageTextId = 2131099667;
}
