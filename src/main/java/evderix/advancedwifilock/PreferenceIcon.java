/*
 * Preference row that tints its summary text with a fixed colour and shows an icon in the row's
 * widget frame. The icon is resolved once, at construction: first from an android:icon attribute,
 * otherwise from another installed package's application icon, otherwise from the app's own icon.
 * onBindView then places that drawable in a new ImageView each time the row is bound.
 */
package evderix.advancedwifilock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PreferenceIcon extends Preference
{
/**
 * Set by loadIcon in every constructor. onBindView only reads it.
 */
Drawable iconDrawable = null;

public PreferenceIcon(Context context)
{
super(context);
loadIcon(context, null);
}

public PreferenceIcon(Context context, AttributeSet attrs)
{
super(context, attrs);
loadIcon(context, attrs);
}

public PreferenceIcon(Context context, AttributeSet attrs, int defStyle)
{
super(context, attrs, defStyle);
loadIcon(context, attrs);
}

private void loadIcon(Context context, AttributeSet attrs)
{
// The summary may be null when the XML gives none. Only a present summary gets recoloured.
CharSequence summary = getSummary();
if (summary != null)
{
SpannableString coloredSummary = new SpannableString(summary);
// 0xFF00D0FF is an opaque ARGB colour, applied over the whole summary from index 0 to its length.
coloredSummary.setSpan(new ForegroundColorSpan(0xFF00D0FF), 0, coloredSummary.length(), 0);
setSummary(coloredSummary);
}
// The icon is looked up in the standard android namespace. If the attribute is present but is not
// a resource reference, getAttributeResourceValue falls back to R.drawable.icon.
if ((attrs != null) && (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "icon") != null))
{
this.iconDrawable = context.getResources().getDrawable(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", R.drawable.icon));
}
else
{
try
{
// If that package is not installed, the lookup throws NameNotFoundException and the catch block
// falls back to the app's own icon.
this.iconDrawable = context.getPackageManager().getApplicationIcon("com.android.vending");
}
catch (PackageManager.NameNotFoundException e)
{
e.printStackTrace();
this.iconDrawable = context.getResources().getDrawable(R.drawable.icon);
}
}
}

protected void onBindView(View view)
{
super.onBindView(view);
ImageView iconView = new ImageView(getContext());
LinearLayout widgetFrame = (LinearLayout)view.findViewById(android.R.id.widget_frame);
if (widgetFrame != null)
{
int childCount = widgetFrame.getChildCount();
// Old children are removed first, so repeated binds of a recycled row don't stack several icons in
// the frame.
if (childCount > 0)
widgetFrame.removeViews(0, childCount);
widgetFrame.addView(iconView);
widgetFrame.setVisibility(View.VISIBLE);
// The drawable is set as the view's background, so it is scaled to the ImageView's bounds. A
// layout with no widget_frame shows no icon.
iconView.setBackgroundDrawable(this.iconDrawable);
}
}
}
