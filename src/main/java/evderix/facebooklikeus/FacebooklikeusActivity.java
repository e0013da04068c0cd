/*
 * Builds a settings screen from the preferences XML and adds a Buy row that opens a Play Store
 * listing. It drops the twitter and facebook rows when they are disabled, and it appends a
 * plus-mode DirectPreferenceFacebook when the e.a check returns 0. The activity calls a() and b()
 * on the plus client in onStart and onStop, and refreshes the +1 row in onResume.
 */
package evderix.facebooklikeus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class FacebooklikeusActivity extends PreferenceActivity implements com.google.android.gms.common.c, com.google.android.gms.common.d {

	private com.google.android.gms.plus.b plusClient;
	private DirectPreferenceFacebook directPreference = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity itself is passed as all three arguments, which its c and d interfaces
		// allow.
		plusClient = new com.google.android.gms.plus.c(this, this, this).a().b();

		addPreferencesFromResource(XmlIds.preferencesXmlId);

		// This constructor skips PreferenceFacebook's type and dialog setup, so a click on this
		// row launches only the intent set below.
		PreferenceFacebook buyLink = new PreferenceFacebook(this, DrawableIds.defaultIcon);
		buyLink.setSummary("");
		buyLink.setTitle("Buy");
		buyLink.setIntent(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(
				Intent.ACTION_VIEW).setData(
						Uri.parse("market://details?id=com.example.volume.unlocker")));
		this.getPreferenceScreen().addPreference(buyLink);

		// Both keys must exist in the XML as PreferenceFacebook rows. Once a row's persisted flag
		// is true, markLiked has disabled it, so it is removed here.
		PreferenceFacebook twitterButton = (PreferenceFacebook)getPreferenceManager().findPreference("twitter");
		PreferenceFacebook facebookButton = (PreferenceFacebook)getPreferenceManager().findPreference("facebook");

		PreferenceScreen prefScreen = this.getPreferenceScreen();
		if(twitterButton.isEnabled() == false){
			prefScreen.removePreference(twitterButton);
		}
		if(facebookButton.isEnabled() == false){
			prefScreen.removePreference(facebookButton);			
		}

		PreferenceScreen plusPreferenceScreen = this.getPreferenceScreen();					
		// When the check is not 0, directPreference stays null and onResume skips the refresh.
		if(com.google.android.gms.common.e.a(this.getApplicationContext()) == 0){
			// The +1 row goes into the nested screen keyed "prefscreen", not the root screen.
			PreferenceScreen preferenceScreen = (PreferenceScreen)plusPreferenceScreen.getPreferenceManager().findPreference("prefscreen");
			
			directPreference = new DirectPreferenceFacebook(this, "https://play.google.com/store/apps/details?id=com.example.wallpaper", plusClient, 0);
			preferenceScreen.addPreference(directPreference);			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(directPreference != null){
			directPreference.refreshPlusOne();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		plusClient.a();
	}

	@Override
	protected void onStop() {
		super.onStop();
		plusClient.b();
	}

}
