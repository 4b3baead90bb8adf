/*
 * Shows the wallpaper's settings screen from an XML resource and attaches one change listener to
 * the "seconds" checkbox and the "back" list, the two keys the wallpaper re-reads on every frame;
 * the listener logs the key and new value and accepts every change.
 */
package an.DigitalClockWallpaper;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.activity_preference);
		
		
		Preference.OnPreferenceChangeListener preferenceChangeListener = 
		     new Preference.OnPreferenceChangeListener() {
		        public boolean onPreferenceChange(Preference preference, Object newValue) {
		            Log.i("PreferenceKey", preference.getKey());
		            Log.i("PreferenceVal", newValue.toString());
		            Map<String,String> downloadInfo=new HashMap<String, String>();
		            downloadInfo.put("Value", newValue.toString());

		            return true;  // important! tell the Preference Manager to update the preference value
		        }
		     }; 
		     // The casts require these keys to be declared as a checkbox and a list preference in
		     // the XML; a missing key makes findPreference return null.
		     CheckBoxPreference pref = (CheckBoxPreference) findPreference("seconds");
		     pref.setOnPreferenceChangeListener(preferenceChangeListener);
		     
		     ListPreference pref2 = (ListPreference) findPreference("back");
		     pref2.setOnPreferenceChangeListener(preferenceChangeListener);
	}
}
