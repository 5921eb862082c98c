/*
 * Preference screen for the app's passcode lock: turning it on or off, changing it, the erase-data
 * option, and how soon after leaving the passcode is required. State lives in the
 * IDriveSyncPrefFile shared preferences, where passcode equal to y means the lock is on.
 * checkPreference redraws titles, colors, enabled states and the interval summary from that state.
 * Turning the lock on or off, changing it, and some erase-data clicks open LockActivity with a
 * category extra instead of changing settings here. checkLock, startActivityCalled and
 * isNewActivityStarted are set across startActivity, onPause and onResume, and decide whether
 * coming back to this screen shows the lock or only refreshes it.
 */
package com.dordero.android.idrivesync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.IDriveSyncPreferenceActivity;
import com.dordero.android.idrivesync.util.PasscodeUtil;

public class PasscodeScreen extends IDriveSyncPreferenceActivity implements Preference.OnPreferenceClickListener {

	
	private Preference turnOn;
	private Preference changePasscode;
	private Preference require_passcode;
	private CheckBoxPreference eraseData;
	private PreferenceCategory category;
	
	private SharedPreferences settings ;	
	/**
	 * Cached passcode flag, also used as the default when reading it, so after the first read a
	 * missing key keeps the last value.
	 */
	private String isPasscodeLockEnabled="";
	
	/**
	 * Title color for active entries; the next two colors are for greyed titles and for summaries.
	 */
	int TITLE_DEFAULT_COLOR= Color.parseColor("#005da8");
	int TITLE_DISABLE_DEFAULT_COLOR= Color.parseColor("#8aa3bc");
	int SUMMARY_DEFAULT_COLOR= Color.parseColor("#8aa3bc");
	
	/**
	 * Set by startActivity so that onResume refreshes the screen after returning from
	 * LockActivity.
	 */
	private boolean isNewActivityStarted = false;
	
	// labels for the passcode time intervals
		CharSequence set[] = {"Immediately", "After 1 minute", "After 2 minutes", "After 5 minutes", "After 15 minutes", "After 1 hour"};
		/**
		 * The item index is the position in set: 0 maps to IMMEDIATELY and so on up to 5 for
		 * ONE_HOUR, the same order showDialogWithRadioButtons uses to preselect. The labels, these
		 * cases and that mapping must stay aligned.
		 */
		DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	
	            switch (item) {
				case 0:
				  PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.IMMEDIATELY, getApplicationContext());
					break;
				case 1:
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.ONE_MINUTE, getApplicationContext());
					break;
				case 2:
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.TWO_MINUTE, getApplicationContext());
					break;
					
				case 3:
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.FIVE_MINUTE, getApplicationContext());
					break;
					
				case 4:
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.FIFTEEN_MINUTE, getApplicationContext());
					break;
					
				case 5:
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.ONE_HOUR, getApplicationContext());
					break;
					

				}
	            // The dialog is closed first, then the screen is redrawn so the summary shows the
	            // new interval.
	            dialog.cancel();
	            checkPreference();
	        	
	        }
	    };
	    
    AlertDialog dialog;
    
    /**
     * True when the next onResume, after a return from the background, should check for the lock
     * screen.
     */
    boolean checkLock=false;
    
    /**
     * Set by startActivity; while it is true, onPause leaves checkLock as it is.
     */
    boolean startActivityCalled = false;
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Reported before super.onCreate; onResume consults
    	// IDriveSyncApplication.isActivityCreated to tell a fresh start from a return.
    	IDriveSyncApplication.activityCreated();
    	super.onCreate(savedInstanceState, getClass().getName());
        // Preferences must be inflated before the findPreference lookups below, which return null
        // otherwise.
        addPreferencesFromResource(R.xml.passcode_preference);
        
        this.category = (PreferenceCategory) this.findPreference("main");
    	
    	this.turnOn=(Preference)findPreference("turn_on");
    	this.changePasscode=(Preference)findPreference("change_passcode");
    	this.eraseData=(CheckBoxPreference)findPreference("erase_data");
    	this.require_passcode=(Preference)findPreference("require_passcode");
    	
    	
        // settings must be loaded before checkPreference reads it.
        settings = getSharedPreferences("IDriveSyncPrefFile",Context.MODE_PRIVATE);
        checkPreference();
        setSummaryText(this.eraseData,"Logout after 10 failed passcode attempts",SUMMARY_DEFAULT_COLOR);
        getListView().setCacheColorHint(Color.parseColor("#c9e3f5"));
        getListView().setBackgroundColor(Color.parseColor("#c9e3f5"));
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        this.turnOn.setOnPreferenceClickListener(this);
        this.changePasscode.setOnPreferenceClickListener(this);
        this.eraseData.setOnPreferenceClickListener(this);
        this.require_passcode.setOnPreferenceClickListener(this);
        
        // The erase-data entry is set up above but then removed from the category, so it is not
        // shown.
        this.hideEraseOption();
        
        
    }
    
    void hideEraseOption() {
    	this.category.removePreference(this.eraseData);
    }
    
    void checkPreference() {
        
        	isPasscodeLockEnabled = settings.getString("passcode", isPasscodeLockEnabled);
            if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
            	this.changePasscode.setEnabled(true);
            	this.require_passcode.setEnabled(true);
            	
            	String isEraseDataChecked = settings.getString("passcode_erase_data", "");
            	if (isEraseDataChecked.equalsIgnoreCase("y")) {
            		this.eraseData.setChecked(true);
                	setTitleText(this.eraseData, "Erase data", this.TITLE_DEFAULT_COLOR);
                	
            	} else {
            		this.eraseData.setChecked(false);
            		setTitleText(this.eraseData, "Erase data", this.TITLE_DISABLE_DEFAULT_COLOR);
            		
            	}
            	
            	setTitleText(this.turnOn, "Turn passcode off", this.TITLE_DEFAULT_COLOR);
            	setTitleText(this.changePasscode, "Change passcode", this.TITLE_DEFAULT_COLOR);
            	setTitleText(this.require_passcode, "Require passcode", this.TITLE_DEFAULT_COLOR);
            	
            	// set timer text
            	long timeInterval = PasscodeUtil.getPasscodeTimeInterval(getApplicationContext());
				// A stored interval of 0 is treated as unset, so IMMEDIATELY is saved and shown.
				// An interval that matches none of the constants leaves the summary as it was.
				if (timeInterval == Long.valueOf(0)) {
					// set default value
					PasscodeUtil.setPasscodeTimeInterval(PasscodeUtil.IMMEDIATELY, getApplicationContext());
					setSummaryText(this.require_passcode, "Immediately", this.SUMMARY_DEFAULT_COLOR);
					} else if (timeInterval == PasscodeUtil.IMMEDIATELY) {
				setSummaryText(this.require_passcode, "Immediately", this.SUMMARY_DEFAULT_COLOR);
				
			} else if (timeInterval == PasscodeUtil.ONE_MINUTE) {
				setSummaryText(this.require_passcode, "After 1 minute", this.SUMMARY_DEFAULT_COLOR);
				
			} else if (timeInterval == PasscodeUtil.TWO_MINUTE) {
				setSummaryText(this.require_passcode, "After 2 minutes", this.SUMMARY_DEFAULT_COLOR);
				
				
				
			} else if (timeInterval == PasscodeUtil.FIVE_MINUTE) {
				setSummaryText(this.require_passcode, "After 5 minutes", this.SUMMARY_DEFAULT_COLOR);
				
				
			} else if (timeInterval == PasscodeUtil.FIFTEEN_MINUTE) {
				setSummaryText(this.require_passcode, "After 15 minutes", this.SUMMARY_DEFAULT_COLOR);
				
				
			} else if (timeInterval == PasscodeUtil.ONE_HOUR) {
				setSummaryText(this.require_passcode, "After 1 hour", this.SUMMARY_DEFAULT_COLOR);
				
				
			}
            	
            	
            	
            } else {
            	// Lock off: every option except turnOn is disabled or greyed, erase data is
            	// unchecked, and the summary goes back to Immediately.
            	setTitleText(this.require_passcode, "Require passcode", this.TITLE_DISABLE_DEFAULT_COLOR);
            	this.eraseData.setChecked(false);
            	this.changePasscode.setEnabled(false);
            	setSummaryText(this.require_passcode, "Immediately", this.SUMMARY_DEFAULT_COLOR);
            	this.require_passcode.setEnabled(false);
            	setTitleText(this.turnOn, "Turn passcode on", this.TITLE_DEFAULT_COLOR);
            	setTitleText(this.changePasscode, "Change passcode", this.TITLE_DISABLE_DEFAULT_COLOR);
            	setTitleText(this.eraseData, "Erase data", this.TITLE_DISABLE_DEFAULT_COLOR);
            	
            	
            }
        
    }
    
    @Override
    protected void onResume() {
    	
    	// This is a return to an existing screen only when isActivityCreated reports false. The
    	// first such resume just arms checkLock; later ones go to goToLockScreen while the lock is
    	// on.
    	if (!IDriveSyncApplication.isActivityCreated()){
    		//this activity is previously running in background so checklock
    		if(checkLock){
    			
    			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",Context.MODE_PRIVATE);
    			String isPasscodeLockEnabled = settings.getString("passcode", "");
    			if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {		
    				goToLockScreen();
    			}
    		}else{
    			checkLock=true;
    		}
    	}
    	
    	// Back from an activity launched here, such as LockActivity, which may have changed the
    	// settings.
    	if (isNewActivityStarted) {
        	checkPreference();
        	isNewActivityStarted = false;
        	
        }
    	
    	IDriveSyncApplication.activityResumed(getApplicationContext(), this.getApplication().getClass().getName());
    	super.onResume();
    }
    
    /**
     * Wraps the whole string, from 0 to its length, in a single color span; setTitleText does the
     * same for titles.
     */
    void setSummaryText(Preference pref, String summary, int color){
    	Spannable summarySpan=null;
        summarySpan =  new SpannableString(summary);
        summarySpan.setSpan(new ForegroundColorSpan(color), 0, summarySpan.length(), 0);
        pref.setSummary(summarySpan);
    }

    void setTitleText(Preference pref, String title, int color){
    	Spannable summarySpan=null;
        summarySpan =  new SpannableString(title);
        summarySpan.setSpan(new ForegroundColorSpan(color), 0, summarySpan.length(), 0);
        pref.setTitle(summarySpan);
    }
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean isEventHandled = true;
		String preferenceKey = preference.getKey();
		// Keys must match those in passcode_preference; an unknown key returns false so default
		// handling applies.
		if (preferenceKey.equalsIgnoreCase("turn_on")) {
			isPasscodeLockEnabled = settings.getString("passcode", isPasscodeLockEnabled);
			// Turning the lock on or off is left to LockActivity: the category is turn_off when
			// passcode is y, and turn_on otherwise.
			if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
				goToLockScreenSpecial("turn_off");
			} else {
		    	
		    	goToLockScreenSpecial("turn_on");
			}
			
			
		} else if (preferenceKey.equalsIgnoreCase("change_passcode")) {
			goToLockScreenSpecial("change_passcode");
			
		} else if (preferenceKey.equalsIgnoreCase("erase_data")) {
			isPasscodeLockEnabled = settings.getString("passcode", isPasscodeLockEnabled);
			if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
				String isEraseDataChecked = settings.getString("passcode_erase_data", "");
				// If already y, the box stays checked and LockActivity opens with erase_data; if
				// not, y is saved at once with no passcode prompt.
				if (isEraseDataChecked.equalsIgnoreCase("y")) {
					this.eraseData.setChecked(true);
					goToLockScreenSpecial("erase_data");
				} else {
					this.eraseData.setChecked(true);
					SharedPreferences.Editor edit=settings.edit();
	    			edit.putString("passcode_erase_data","y");
	    			edit.commit();
				}
				
			} else {
				// With the lock off, the checkbox cannot be checked.
				this.eraseData.setChecked(false);
			}
			
		} else if (preferenceKey.equalsIgnoreCase("require_passcode")) {
			showDialogWithRadioButtons();
			
			
		} else {
			isEventHandled = false;
		}
		return isEventHandled;
	}
	
	/**
	 * show a alert dialog with singleChoice type mode 
	 */
	void showDialogWithRadioButtons() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // which is the preselected radio item. Both 0 and IMMEDIATELY select index 0, and an
	    // interval matching no constant also stays at 0.
	    int which = 0;
		long timeInterval = PasscodeUtil.getPasscodeTimeInterval(getApplicationContext());
		if (timeInterval == Long.valueOf(0)) {
			which = 0;
			} else if (timeInterval == PasscodeUtil.IMMEDIATELY) {
			which = 0;
			
		} else if (timeInterval == PasscodeUtil.ONE_MINUTE) {
			which = 1;
			
		} else if (timeInterval == PasscodeUtil.TWO_MINUTE) {
			which = 2;
			
			
			
		} else if (timeInterval == PasscodeUtil.FIVE_MINUTE) {
			which = 3;
			
			
		} else if (timeInterval == PasscodeUtil.FIFTEEN_MINUTE) {
			which = 4;
			
			
		} else if (timeInterval == PasscodeUtil.ONE_HOUR) {
			which = 5;
			
			
		}
		
	    
	    builder.setSingleChoiceItems(set, which, itemClickListener);
	    
	    dialog = builder.create();
	    dialog.show();
    }
	
	/**
	 * Every passcode action goes through LockActivity, which receives the action as the category
	 * extra.
	 */
	void goToLockScreenSpecial(String category) {
  		Intent myIntent = new Intent(PasscodeScreen.this, LockActivity.class);
  		myIntent.putExtra("category", category);
  		startActivity(myIntent);
  		
  		
    }
	
	
	
	
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this screen, including the one in goToLockScreen, clears checkLock so
		// that returning from it does not bring up the lock again. It also marks the screen for a
		// refresh in onResume.
		isNewActivityStarted = true;
		checkLock=false;
		startActivityCalled = true;
		super.startActivity(intent);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
		
	}
	
	void goToLockScreen() {
		
		// The lock opens only when both LockActivity.shouldStart and the timer check allow it, and
		// shouldStart is then cleared. SINGLE_TOP reuses a LockActivity already on top.
		if (LockActivity.shouldStart && PasscodeUtil.showShowPasscodeAccordingToTimer(getApplicationContext())) {
		
		Intent myIntent = new Intent(PasscodeScreen.this, LockActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);
		LockActivity.shouldStart = false;
		
	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IDriveSyncApplication.activityPaused(getApplicationContext());
		// Paused for a reason other than a launch from here, so the next resume checks the lock.
		if (!startActivityCalled) {
			//this activity is in hidden mode 
			checkLock=true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with activityCreated in onCreate.
		IDriveSyncApplication.activityDestroyed();
	}
}
