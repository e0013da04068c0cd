/*
 * A preference row that either opens a Facebook page or Twitter profile, or hosts a PlusOneButton;
 * the mode comes from the res-auto "type" attribute or from the five-argument constructor. Every
 * constructor funnels into initialize, which sets the mode flags, picks the icon, builds the +1
 * dialog in plus mode and tints the summary. onCreateView fills the widget frame with either the
 * icon or a fresh PlusOneButton, and in plus mode it makes the whole row open the dialog through
 * onClick(View). The framework's onClick() handles the Facebook and Twitter launches, and the
 * activity calls refreshPlusOne from onResume.
 */
package evderix.facebooklikeus;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.plus.PlusOneButton;

public class DirectPreferenceFacebook extends Preference implements View.OnClickListener{
	/**
	 * The app deep link is tried first, and facebookWebUrl is the browser fallback when no
	 * activity handles it.
	 */
	private final String facebookUrl = "fb://page/100000000000000";
	private final String facebookWebUrl = "http://www.facebook.com/pages/ExampleStudio/100000000000000";
	/**
	 * twitterUrl is launched first; if that works, twitterFollowUrl is launched as well, otherwise
	 * twitterWebUrl is opened.
	 */
	private final String twitterUrl = "twitter://user?screen_name=examplestudio";
	private final String twitterFollowUrl = "twitter://follow?user_id=100000000";
	private final String twitterWebUrl = "http://twitter.com/examplestudio";
	/**
	 * Launches go through the application context, which is why every launch intent carries
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context appContext;
	private Context context;
	/**
	 * The if/else-if chain in initialize sets at most one of these flags; with none set, the row
	 * shows its icon and a click does only what the superclass does.
	 */
	private boolean isFacebook = false;
	private boolean isTwitter = false;
	private boolean isPlusOne = false;
	Drawable icon = null;
	/**
	 * plusOneButton sits in the preference row and is replaced on every onCreateView, while
	 * dialogPlusOneButton lives in plusOneContainer, the content of plusOneDialog.
	 */
	public PlusOneButton plusOneButton;
	com.google.android.gms.plus.b plusClient;
	private PlusOneButton dialogPlusOneButton;
	RelativeLayout plusOneContainer;
	String plusOneTitle = "+1 This";
	AlertDialog plusOneDialog;
	ImageView iconView;
	/**
	 * plusSize and plusUrl are set only by the plus-mode constructor; for a gplus row declared in
	 * XML they stay 0 and null.
	 */
	int plusSize;
	String plusUrl;

	public DirectPreferenceFacebook(Context context) {
		super(context, null);
		initialize(context, null);
	}

	public DirectPreferenceFacebook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * Because initialize gets a null attribute set and isPlusOne is false, it leaves the icon from
	 * iconResId untouched.
	 */
	public DirectPreferenceFacebook(Context context, int iconResId){
		super(context, null);
		icon = context.getResources().getDrawable(iconResId);
		initialize(context, null);
	}

	public DirectPreferenceFacebook(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	/**
	 * Setting isPlusOne before initialize makes the gplus branch run even though no attribute set
	 * is passed.
	 */
	public DirectPreferenceFacebook(Context context, String url, com.google.android.gms.plus.b client, int size){
		super(context);
		plusClient = client;
		isPlusOne = true;	
		plusSize = size;
		plusUrl = url;
		initialize(context, null);
	}


	private void initialize(Context context, AttributeSet attributeSet) {
		appContext = context.getApplicationContext();
		this.context = context;

		// The "type" attribute is compared case-insensitively, in the order facebook, twitter,
		// gplus.
		if(attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "type").equalsIgnoreCase("facebook")){
			isFacebook = true;
			icon = context.getResources().getDrawable(DrawableIds.facebookIcon);
		}else if(attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "type").equalsIgnoreCase("twitter")){
			isTwitter = true;
			icon = context.getResources().getDrawable(DrawableIds.twitterIcon);
		}else if((attributeSet != null && attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "type").equalsIgnoreCase("gplus")) || isPlusOne){
			icon = null;
			isPlusOne = true;
			setTitle(plusOneTitle);
			plusOneButton = new PlusOneButton(context);
			dialogPlusOneButton = new PlusOneButton(context);
			// The container is centred and padded, holds dialogPlusOneButton centred inside it,
			// and becomes the dialog's custom view.
			RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.addRule(RelativeLayout.CENTER_IN_PARENT);
			plusOneContainer = new RelativeLayout(getContext());
			plusOneContainer.setPadding(10, 20, 10, 20);
			plusOneContainer.setLayoutParams(container);
			RelativeLayout.LayoutParams plusOneLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			plusOneLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			plusOneContainer.addView(dialogPlusOneButton, plusOneLayout);
			plusOneDialog = new AlertDialog.Builder(getContext()).create();
			plusOneDialog.setTitle("Click the icon to +1");
			plusOneDialog.setView(plusOneContainer);
			plusOneDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Done", new DoneButtonListener(this));
		}

		// The summary is forced to be non-null so the SpannableString can wrap it; the span covers
		// the whole text, so an empty summary gets a zero-length span.
		if(getSummary() == null){
			setSummary("");	
		}
		SpannableString spannableString = new SpannableString(getSummary());
		spannableString.setSpan(new ForegroundColorSpan(0xFF00D0FF), 0, spannableString.length(), 0);
		setSummary(spannableString);

		// Reloads the same drawables through the application context, replacing the ones set
		// above.
		if(isFacebook){
			icon = appContext.getResources().getDrawable(DrawableIds.facebookIcon);
		}else if(isTwitter){
			icon = appContext.getResources().getDrawable(DrawableIds.twitterIcon);
		}
	}

	public final void refreshPlusOne(){
		// Guarded because plusOneDialog and both buttons exist only in plus mode.
		if(isPlusOne){
			plusOneDialog.dismiss();
			plusOneButton.a(plusUrl, plusSize);
			dialogPlusOneButton.a(plusUrl, plusSize);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Plus mode has no iconView; the other modes need onCreateView to have created iconView
		// before this bind.
		if(!isPlusOne){
			iconView.setImageDrawable(icon);
		}
	}

	@Override
	protected void onClick() {
		super.onClick();

		// ActivityNotFoundException means no app handles the deep link, so the same intent is
		// retried with the web URL, and a second failure is ignored.
		if(isFacebook){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean fbUrlWorks = true;
			try{
				appContext.startActivity(intent);
			}catch(ActivityNotFoundException e){
				fbUrlWorks = false;
			}
			if(!fbUrlWorks){
				intent.setData(Uri.parse(facebookWebUrl));
				try{
					appContext.startActivity(intent);
				}catch(ActivityNotFoundException e){
					//do nothing
				}
			}
		}else if(isTwitter){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean twitterUrlWorks = true;
			try{
				appContext.startActivity(intent);
				intent.setData(Uri.parse(twitterFollowUrl));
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
		}else if(isPlusOne){
		}
	}

	@Override
	public void onClick(View v) {
		// Registered on the row layout in onCreateView, so a tap anywhere on the plus row shows
		// the dialog and then calls a() on the dialog's button.
		if(isPlusOne){
			plusOneDialog.show();
			dialogPlusOneButton.a(plusUrl, plusSize);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);

		// Existing children of widget_frame are removed, so each created view holds only the
		// widget added here.
		LinearLayout widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		if(widgetFrame != null) {
			int childCount = widgetFrame.getChildCount();
			if(childCount > 0) {
				widgetFrame.removeViews(0, childCount);
			}

			if(isPlusOne){
				// replace the +1 button with a fresh one each time the view is created
				widgetFrame.removeView(plusOneButton);
				plusOneButton = new PlusOneButton(context);
				widgetFrame.addView(plusOneButton);
				plusOneButton.a(plusUrl, plusSize);

				// the whole preference row opens the +1 dialog
				try{
					// If the frame's parent is not a LinearLayout or is absent, the exception is
					// only printed and the row keeps the default click handling.
					LinearLayout preferenceLayout = (LinearLayout)widgetFrame.getParent();
					widgetFrame.setVisibility(View.VISIBLE);
					preferenceLayout.setFocusable(true);
					preferenceLayout.setClickable(true);
					preferenceLayout.setOnClickListener(this);
				}
				catch (ClassCastException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}else{
				// The new ImageView is kept in iconView so onBindView can set the icon again.
				iconView = new ImageView(getContext());
				widgetFrame.addView(iconView);
				widgetFrame.setVisibility(View.VISIBLE);
				iconView.setImageDrawable(icon);
			}
		}
		return view;
	}

}
