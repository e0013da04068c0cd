/*
 * A dialog preference that shows an icon in its row; when the positive button closes the dialog,
 * it opens a Facebook page or Twitter profile chosen by the res-auto "type" attribute and stores a
 * persisted liked flag. initialize picks the icon, button text and dialog layout.
 * onSetInitialValue, onBindView and initialize each read the flag and call markLiked, which
 * disables the row and replaces the summary. onClick(DialogInterface, int) stores true for the
 * positive button and false for the negative one, and onDialogClosed launches the link.
 */
package evderix.facebooklikeus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreferenceFacebook extends DialogPreference {
	/**
	 * Filled by initialize: onCreateDialogView inflates dialogLayoutRes and writes dialogMessage
	 * into the view with id messageViewId.
	 */
	private TextView messageView;
	private String dialogMessage;
	private int messageViewId;
	private int dialogLayoutRes;
	private boolean liked = false;
	Drawable icon = null;
	private final String facebookUrl = "fb://page/100000000000000";
	private final String facebookWebUrl = "http://www.facebook.com/pages/ExampleStudio/100000000000000";
	private final String twitterUrl = "twitter://user?screen_name=examplestudio";
	private final String twitterFollowUrl = "twitter://follow?user_id=100000000";
	private final String twitterWebUrl = "http://twitter.com/examplestudio";
	private Context appContext;
	private boolean isFacebook = false;
	private boolean isTwitter = false;

	public PreferenceFacebook(Context context) {
		super(context, null);
		initialize(context, null);
	}

	/**
	 * A preset icon makes initialize skip its whole icon block, so dialogLayoutRes stays 0 and no
	 * type or liked state is read.
	 */
	public PreferenceFacebook(Context context, int iconResId){
		super(context, null);
		icon = context.getResources().getDrawable(iconResId);
		initialize(context, null);
	}

	public PreferenceFacebook(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public PreferenceFacebook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Changes only the row's look and clickability; liked and storage are left as they are.
	 */
	private void markLiked(){
		setEnabled(false);
		setSummary("Thanks");
	}

	private void initialize(Context context, AttributeSet attributeSet) {
		appContext = context.getApplicationContext();
		// Lets persistBoolean and getPersistedBoolean store the liked flag under the preference
		// key.
		setPersistent(true);
		if(getSummary() == null){
			setSummary("");	
		}

		SpannableString spannableString = new SpannableString(getSummary());
		spannableString.setSpan(new ForegroundColorSpan(0xFF00D0FF), 0, spannableString.length(), 0);
		setSummary(spannableString);

		// The icon comes from the android:icon attribute, then the com.android.vending app icon,
		// then defaultIcon; a facebook or twitter type then overrides it.
		if(icon == null){
			if(attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "icon") != null){			
				// getAttributeResourceValue returns defaultIcon when the attribute is not a
				// resource reference.
				icon = context.getResources().getDrawable(attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", DrawableIds.defaultIcon));
			}else{
				try {
					icon = context.getPackageManager().getApplicationIcon("com.android.vending");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					icon = context.getResources().getDrawable(DrawableIds.defaultIcon);
				}
			}
			if(attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "type").equalsIgnoreCase("facebook")){
				isFacebook = true;
				icon = context.getResources().getDrawable(DrawableIds.facebookIcon);
				setPositiveButtonText("Like This");
			}else if(attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "type").equalsIgnoreCase("twitter")){
				isTwitter = true;
				icon = context.getResources().getDrawable(DrawableIds.twitterIcon);
				setPositiveButtonText("Follow Us");
			}
			liked = getPersistedBoolean(false);
			setDialogIcon(icon);			
			dialogLayoutRes = LayoutIds.dialogLayoutId;
			messageViewId = TextIds.messageTextId;
			// Without an attribute set, dialogMessage stays null and the message view is left
			// empty.
			dialogMessage = attributeSet != null ? attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage") : null;
			if(liked){
				markLiked();
			}				
		}
	}

	public Drawable getDialogIcon(){		
		// Calls the superclass getter but returns the icon field, so the dialog and the row show
		// the same drawable.
		super.getDialogIcon();
		return icon;
	}

	public int getDialogLayoutResource(){		
		// This is 0 when initialize skipped its icon block, and onCreateDialogView treats 0 as no
		// custom view.
		return dialogLayoutRes;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Each bind clears the frame and adds a new ImageView, so repeated binds never stack
		// icons.
		ImageView iconView = new ImageView(getContext());
		LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		if(layout != null) {
			int childCount = layout.getChildCount();
			if(childCount > 0) {
				layout.removeViews(0, childCount);
			}
			layout.addView(iconView);
			layout.setVisibility(View.VISIBLE);
			iconView.setBackgroundDrawable(icon);
			// Re-reading the flag on each bind keeps the row disabled once a like has been stored.
			liked = getPersistedBoolean(false);
			if(liked){
				markLiked();
			}
		}
	}

	@Override
	protected void onClick() {
		super.onClick();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);

		// The neutral button and any other value change nothing here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			liked = true;
			persistBoolean(liked);
			markLiked();
		}else if(which == DialogInterface.BUTTON_NEGATIVE){
			liked = false;
			persistBoolean(liked);
		}
	}

	@Override
	protected View onCreateDialogView() {
		View view = null;
		// Returning null makes DialogPreference fall back to its built-in message instead of a
		// custom view.
		if (dialogLayoutRes == 0) {
			return view;
		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(dialogLayoutRes, null);

		messageView = (TextView) view.findViewById(messageViewId);
		messageView.setText(dialogMessage);

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only a positive result does anything, the superclass call included.
		if(positiveResult){
			super.onDialogClosed(positiveResult);

			if(isFacebook){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean fbUrlWorks = true;
				try{
					appContext.startActivity(intent);
				}catch(ActivityNotFoundException e){
					fbUrlWorks = false;
				}
				if(fbUrlWorks == false){
					intent.setData(Uri.parse(facebookWebUrl));
					try{
						appContext.startActivity(intent);
					}catch(ActivityNotFoundException e){
						//do nothing
					}
				}
			}else if(isTwitter){
				// If the profile link launches, the follow link is launched right after it; if the
				// profile link has no handler, only the web profile opens.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean twitterUrlWorks = false;
				try{
					appContext.startActivity(intent);
					intent.setData(Uri.parse(twitterFollowUrl));
					twitterUrlWorks = true;
				}catch(ActivityNotFoundException e){
					twitterUrlWorks = false;
				}
				if(twitterUrlWorks){
					intent.setData(Uri.parse(twitterFollowUrl));
					try{
						appContext.startActivity(intent);
					}catch(ActivityNotFoundException e){
						//do nothing
					}
				}else{
					intent.setData(Uri.parse(twitterWebUrl));
					try{
						appContext.startActivity(intent);
					}catch(ActivityNotFoundException e){
						//do nothing
					}
				}
			}

			// Sets the same flag that onClick already stored for the positive button.
			liked = true;
			if (shouldPersist()){
				persistBoolean(liked);
			}
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		// Reads the stored flag, giving false when persistence is off or the read throws; when
		// restoreValue is false, liked is reset without being stored or calling markLiked.
		if(restoreValue){
			try{
				liked = shouldPersist() ? getPersistedBoolean(liked) : false;
			}catch(Exception e){
				liked = false;
			}
			if(liked){
				markLiked();
			}
		}else{
			liked = false;
		}
	}
}
