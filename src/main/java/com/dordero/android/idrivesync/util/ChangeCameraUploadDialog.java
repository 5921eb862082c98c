/*
 * Dialog for choosing whether camera photos and videos upload over Wi-Fi only or over Wi-Fi plus
 * mobile data, and for turning camera upload on. onCreate binds the views and listeners,
 * onAttachedToWindow fills them from the shared preference file "IDriveSyncPrefFile", and the done
 * button writes the choices back and starts the upload service. onClick keeps each photo and video
 * pair of radio buttons exclusive by hand, and setRadioButtons also calls it to apply stored
 * values. Every preference read and write uses that same file.
 */
package com.dordero.android.idrivesync.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TableRow;

import com.dordero.android.idrivesync.R;

public class ChangeCameraUploadDialog extends Dialog implements View.OnClickListener {

	RadioButton photoWifiOnly, videoWifiOnly, photoWifiData, videoWifiData;
	TableRow photoWifiOnlyWrapper, photoWifiDataWrapper;
	Button cancelButton, doneButton;
	CheckBox checkedBox;
	ViewGroup checkboxWrapper, photo_bar;
	Context myCon;

	AlertDialog alertDialog;
	AlertDialog.Builder builder;

	public ChangeCameraUploadDialog(Context context) {
		super(context);

		myCon = context;

	}

	/**
	 * Runs after onCreate has bound the views, so these helpers can use them; it refreshes the
	 * state from preferences each time the dialog's window is attached.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		shouldShowCheckBox();
		setRadioButtons();
		renameDoneButton();
	}

	/**
	 * Labels the button "Enable" while camera upload is off, since pressing it turns upload on.
	 */
	private void renameDoneButton() {
		if (Utility.isCameraUploadEnabled(myCon)) {
			doneButton.setText("Done");
		} else {
			doneButton.setText("Enable");
		}
	}

	/**
	 * Reads shouldUploadExisting, which is false if it was never set.
	 */
	boolean isUploadExistingEnabled() {
		SharedPreferences settings;
		settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		return settings.getBoolean("shouldUploadExisting", false);
	}

	/**
	 * The upload-existing checkbox is shown, already checked, only while camera upload is off;
	 * while it is hidden, the done button leaves shouldUploadExisting unchanged.
	 */
	void shouldShowCheckBox() {
		if (!Utility.isCameraUploadEnabled(myCon)) {
			checkboxWrapper.setVisibility(View.VISIBLE);
			checkedBox.setChecked(true);
		} else {
			checkboxWrapper.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_camera_upload_settings);
		setCanceledOnTouchOutside(true);

		// getting references to the xml elements
		photoWifiOnly = (RadioButton) findViewById(R.id.photo_wifi_only);
		videoWifiOnly = (RadioButton) findViewById(R.id.video_wifi_only);
		photoWifiData = (RadioButton) findViewById(R.id.photo_wifi_data);
		videoWifiData = (RadioButton) findViewById(R.id.video_wifi_data);
		photoWifiOnlyWrapper = (TableRow) findViewById(R.id.photo_wifi_only_wrapper);
		photoWifiDataWrapper = (TableRow) findViewById(R.id.photo_wifi_data_wrapper);

		// the photo upload network options are shown only if the device
		// supports a SIM card
		photo_bar = (ViewGroup) findViewById(R.id.photo_bar);
		if (Utility.whetherDeviceSupportsSim(getContext())) {
			photo_bar.setVisibility(View.VISIBLE);
		} else {
			photo_bar.setVisibility(View.GONE);
		}

		checkedBox = (CheckBox) findViewById(R.id.checkedTextView1);
		doneButton = (Button) findViewById(R.id.doneButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		checkboxWrapper = (ViewGroup) findViewById(R.id.checkboxWrapper);

		// assigning listeners
		photoWifiOnlyWrapper.setOnClickListener(this);
		videoWifiOnly.setOnClickListener(this);
		photoWifiDataWrapper.setOnClickListener(this);
		videoWifiData.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkboxWrapper.setOnClickListener(this);

	}

	/**
	 * Handles the yes and no buttons of the upload-existing alert: each one saves the choice, then
	 * the alert is dismissed.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			switch (aView.getId()) {
			case R.id.no:
				whetherUploadExisting(false);
				alertDialog.dismiss();
				break;

			// if existing photos and videos are to be uploaded
			case R.id.yes:
				whetherUploadExisting(true);
				alertDialog.dismiss();
				break;

			default:
				break;
			}
			alertDialog.dismiss();

		}

	};

	/**
	 * Stores whether existing photos and videos are to be uploaded. On false it also stores the
	 * value returned by Utility.getLastAddedPhotoVideo under UploadExistingStartTime, and both
	 * values go out in one commit.
	 */
	void whetherUploadExisting(boolean shouldUploadExisting) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		editor = settings.edit();
		editor.putBoolean("shouldUploadExisting", shouldUploadExisting);
		if (!shouldUploadExisting) {
			editor.putString("UploadExistingStartTime", Utility.getLastAddedPhotoVideo(myCon));
		}
		editor.commit();
	}

	/**
	 * Builds a non-cancelable alert from the existing_photos_videos_dialog layout, with yes and no
	 * buttons routed to onClickListener, so the alert closes only through one of them.
	 */
	private void showShouldUploadExistingDialog() {
		builder = new AlertDialog.Builder(myCon);
		alertDialog = builder.create();

		alertDialog.setCancelable(false);

		// preparing the view to the alert dialog
		final View cameraAlertLayout;
		LayoutInflater li = getLayoutInflater();
		cameraAlertLayout = li.inflate(R.layout.existing_photos_videos_dialog,
				(ViewGroup) findViewById(R.id.topLayout));
		noButton = (Button) cameraAlertLayout.findViewById(R.id.no);
		yesButton = (Button) cameraAlertLayout.findViewById(R.id.yes);
		noButton.setOnClickListener(onClickListener);
		yesButton.setOnClickListener(onClickListener);

		alertDialog.setView(cameraAlertLayout, 0, 0, 0, 0);
		alertDialog.show();
	}

	Button noButton, yesButton;

	/**
	 * Photo rows respond through their TableRow wrappers and video options through the radio
	 * buttons themselves; each case checks one button of its pair and unchecks the other.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_wifi_only:
			videoWifiOnly.setChecked(true);
			videoWifiData.setChecked(false);
			break;
		case R.id.photo_wifi_data_wrapper:
			photoWifiOnly.setChecked(false);
			photoWifiData.setChecked(true);
			break;
		case R.id.video_wifi_data:
			videoWifiOnly.setChecked(false);
			videoWifiData.setChecked(true);
			break;
		case R.id.photo_wifi_only_wrapper:
			photoWifiOnly.setChecked(true);
			photoWifiData.setChecked(false);

			break;

		case R.id.doneButton:

			// if the done button is clicked, enabling camera upload, with
			// changed settings
			enableCameraUpload();

			// The checkbox is visible only if upload was off when the dialog attached, so the
			// upload-existing choice is saved only when this press turns upload on.
			if (checkboxWrapper.getVisibility() == View.VISIBLE) {
				whetherUploadExisting(checkedBox.isChecked());
			}
			done();

			break;
		case R.id.cancelButton:
			// if cancel is clicked, dismiss the dialog
			dismiss();
			break;
		// The whole wrapper row toggles the checkbox, so taps beside the box also count.
		case R.id.checkboxWrapper:
			if (checkedBox.isChecked()) {
				checkedBox.setChecked(false);
			} else {
				checkedBox.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets isCameraUploadEnabled; the done button calls this before done(), so the flag is
	 * committed before launchCameraUploadServiceIfEnabled checks Utility.isCameraUploadEnabled.
	 */
	void enableCameraUpload() {
		SharedPreferences settings = null;
		SharedPreferences.Editor editor;
		settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		editor = settings.edit();
		editor.putBoolean("isCameraUploadEnabled", true);
		editor.commit();
	}

	void disableCameraUpload() {
		SharedPreferences settings = null;
		SharedPreferences.Editor editor;
		settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		editor = settings.edit();
		editor.putBoolean("isCameraUploadEnabled", false);
		editor.commit();
	}

	/**
	 * Reuses onClick to set each pair. done() saves "wifi" or "wifi+data", so a stored value
	 * containing "data" selects the data option, while a missing value or upload being off falls
	 * back to Wi-Fi only.
	 */
	void setRadioButtons() {
		if (Utility.isCameraUploadEnabled(myCon)) {
			SharedPreferences userPreferenceCache = myCon.getSharedPreferences(
					"IDriveSyncPrefFile", 0);
			String strPhotoUploadMethod = userPreferenceCache.getString(
					"cameraPhotoUploadMethod", "");
			String strVideoUploadMethod = userPreferenceCache.getString(
					"cameraVideoUploadMethod", "");
			if (strPhotoUploadMethod.contains("data")) {
				onClick(photoWifiDataWrapper);
			} else {
				onClick(photoWifiOnlyWrapper);
			}
			if (strVideoUploadMethod.contains("data")) {
				onClick(videoWifiData);
			} else {
				onClick(videoWifiOnly);
			}

		} else {
			onClick(photoWifiOnlyWrapper);
			onClick(videoWifiOnly);

		}
	}

	// saving user settings
	void done() {

		// Any photo or video option that is not Wi-Fi only is saved as "wifi+data", which
		// setRadioButtons later recognises by its "data" substring.
		SharedPreferences userPreferences = null;
		SharedPreferences.Editor editor;

		userPreferences = myCon
				.getSharedPreferences("IDriveSyncPrefFile", 0);
		editor = userPreferences.edit();

		// fill the data to be set as preference
		if (photoWifiOnly.isChecked()) {
			editor.putString(
					"cameraPhotoUploadMethod",
					"wifi");
		} else {
			editor.putString(
					"cameraPhotoUploadMethod",
					"wifi+data");
		}

		// storing the video upload method chosen by the user
		if (videoWifiOnly.isChecked()) {
			editor.putString(
					"cameraVideoUploadMethod",
					"wifi");
		} else {
			editor.putString(
					"cameraVideoUploadMethod",
					"wifi+data");
		}

		// saving the preferences
		editor.commit();

		// Runs after the commit, so the new upload methods are already stored when the service is
		// started.
		launchCameraUploadServiceIfEnabled();

		dismiss();

	}

	void launchCameraUploadServiceIfEnabled() {
		// launches the camera upload service if it is enabled
		if (Utility.isCameraUploadEnabled(myCon))
			Utility.launchCameraUploadServiceIfNotRunning(myCon);
	}
}
