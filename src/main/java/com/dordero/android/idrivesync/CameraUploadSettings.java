/*
 * Screen that turns on camera upload and picks, separately for photos and videos, whether uploads
 * may use only Wi-Fi or Wi-Fi plus mobile data. If the device has no camera, it opens the file
 * listing and closes before any view is looked up. Enable writes the choices and the "upload
 * existing" checkbox into the "IDriveSyncPrefFile" preferences. It then takes the same exit as
 * Cancel and Back: start the upload service when preferences say it is enabled, open
 * MyFilesListing, and finish. Dialog 0 records the same "upload existing" choice through
 * whetherUploadExisting.
 */
package com.dordero.android.idrivesync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.Utility;

public class CameraUploadSettings extends IDriveSyncActivity implements View.OnClickListener
{
    /**
     * Each photo or video pair is kept mutually exclusive by onClick, which sets both checked
     * states explicitly.
     */
    RadioButton        photoWifiOnly;
    RadioButton        videoWifiOnly;
    RadioButton        photoWifiData;
    RadioButton        videoWifiData;
    Button             enableButton;
    Button             cancelButton;
    ScrollView         scrollView;
    AlertDialog        alertDialog;
    Button             yesButton;
    Button             noButton;

    /**
     * Photo options take clicks on their whole table row rather than on the radio buttons
     * themselves.
     */
    TableRow           photoWifiOnlyWrapper;
    TableRow           photoWifiDataWrapper;

    ViewGroup          checkboxWrapper;
    /**
     * Its checked state decides shouldUploadExisting when Enable is pressed.
     */
    CheckBox           checkedBox;

    ViewGroup photo_bar;
    /**
     * The scroll is posted to the view's queue so it runs after layout, when the full content
     * height is known.
     */
    void scrollToBottom()
    {
        if (scrollView != null) {
            scrollView.post(new Runnable() {

                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Scrolls again after rotation, since the new layout changes the content height.
        scrollToBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState, getClass().getName());

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Does the device have a camera
        if (Utility.whetherDeviceHasCamera(getApplicationContext())) {
            setContentView(R.layout.camera_upload_settings);
        }
        else {
            // Returns before any findViewById, so every view field stays null on devices without a
            // camera.
            goToFileScreen();
            finish();
            return;
        }

        photoWifiOnly = (RadioButton) findViewById(R.id.photo_wifi_only);
        videoWifiOnly = (RadioButton) findViewById(R.id.video_wifi_only);
        photoWifiData = (RadioButton) findViewById(R.id.photo_wifi_data);
        videoWifiData = (RadioButton) findViewById(R.id.video_wifi_data);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        enableButton = (Button) findViewById(R.id.enable);
        cancelButton = (Button) findViewById(R.id.cancel);
        photoWifiOnlyWrapper = (TableRow) findViewById(R.id.photo_wifi_data_wrapper);
        photoWifiDataWrapper = (TableRow) findViewById(R.id.photo_wifi_only_wrapper);

        photo_bar = (ViewGroup) findViewById(R.id.photo_bar);
        scrollToBottom();
        // The photo_bar row is shown only when Utility reports SIM support and is hidden
        // otherwise.
        if (Utility.whetherDeviceSupportsSim(CameraUploadSettings.this)) {
            photo_bar.setVisibility(View.VISIBLE);
        }
        else {
            photo_bar.setVisibility(View.GONE);
        }

        checkedBox = (CheckBox) findViewById(R.id.checkedTextView1);
        checkboxWrapper = (ViewGroup) findViewById(R.id.checkboxWrapper);

        // The photo choices listen on their wrapper rows, the video choices on their radio
        // buttons; onClick switches on the clicked view's id.
        photoWifiOnlyWrapper.setOnClickListener(this);
        videoWifiOnly.setOnClickListener(this);
        photoWifiDataWrapper.setOnClickListener(this);
        videoWifiData.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        checkboxWrapper.setOnClickListener(this);

    }

    /**
     * An unchecked Wi-Fi-only button stores "wifi+data", so with neither button of a pair checked
     * the method becomes "wifi+data".
     */
    void enableCameraUpload()
    {
        SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("isCameraUploadEnabled", true);

        // This helper commits its own editor before this one does; the two editors write different
        // keys.
        whetherUploadExisting(checkedBox.isChecked());

        if (photoWifiOnly.isChecked()) {
            editor.putString("cameraPhotoUploadMethod", "wifi");
        }
        else {
            editor.putString("cameraPhotoUploadMethod", "wifi+data");
        }

        if (videoWifiOnly.isChecked()) {
            editor.putString("cameraVideoUploadMethod", "wifi");
        }
        else {
            editor.putString("cameraVideoUploadMethod", "wifi+data");
        }
        // commit writes synchronously, so the isCameraUploadEnabled check in
        // launchCameraUploadServiceIfEnabled already sees true.
        editor.commit();

        cancelCameraUpload();
    }

    /**
     * Shared exit for Enable, Cancel and Back; it changes no preferences itself.
     */
    void cancelCameraUpload()
    {
        launchCameraUploadServiceIfEnabled();
        goToFileScreen();
        finish();
    }

    private void launchCameraUploadServiceIfEnabled()
    {
        if (Utility.isCameraUploadEnabled(CameraUploadSettings.this)) {
            Utility.launchCameraUploadServiceIfNotRunning(CameraUploadSettings.this);
        }
    }

    /**
     * Dialog 0 is inflated from existing_photos_videos_dialog. Its yes and no buttons store the
     * choice through whetherUploadExisting and dismiss the dialog; other ids fall to the default.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case 0:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                alertDialog = builder.create();
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.existing_photos_videos_dialog,
                        (ViewGroup) findViewById(R.id.topLayout));

                noButton = (Button) layout.findViewById(R.id.no);
                yesButton = (Button) layout.findViewById(R.id.yes);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId()) {
                            case R.id.no:
                                whetherUploadExisting(false);
                                alertDialog.dismiss();
                                break;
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
                noButton.setOnClickListener(onClickListener);
                yesButton.setOnClickListener(onClickListener);

                alertDialog.setView(layout, 0, 0, 0, 0);
                dialog = alertDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * When false, it also stores the value of Utility.getLastAddedPhotoVideo under
     * UploadExistingStartTime. When true, any earlier stored value is left as it is.
     */
    void whetherUploadExisting(boolean uploadExisting)
    {
        SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shouldUploadExisting", uploadExisting);

        if (!uploadExisting) {
            editor.putString("UploadExistingStartTime",
                    Utility.getLastAddedPhotoVideo(getApplicationContext()));
        }
        editor.commit();
    }

    void goToFileScreen()
    {
        // Callers call finish() after this, so the settings screen does not stay on the back
        // stack.
        Intent myIntent = new Intent(this, MyFilesListing.class);
        startActivity(myIntent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // The wrapper click toggles the box by hand, flipping whichever state it has.
            case R.id.checkboxWrapper:
                if (checkedBox.isChecked()) {
                    checkedBox.setChecked(false);
                }
                else {
                    checkedBox.setChecked(true);
                }
                break;
            case R.id.photo_wifi_only_wrapper:
                photoWifiOnly.setChecked(true);
                photoWifiData.setChecked(false);
                break;
            case R.id.photo_wifi_data_wrapper:
                photoWifiOnly.setChecked(false);
                photoWifiData.setChecked(true);
                break;
            case R.id.video_wifi_only:
                videoWifiOnly.setChecked(true);
                videoWifiData.setChecked(false);
                break;
            case R.id.video_wifi_data:
                videoWifiOnly.setChecked(false);
                videoWifiData.setChecked(true);
                break;
            case R.id.cancel:
                cancelCameraUpload();
                break;
            case R.id.enable:
                enableCameraUpload();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            // Back is consumed and routed through cancelCameraUpload, so it also starts the
            // service and opens the file listing instead of simply closing.
            case KeyEvent.KEYCODE_BACK:
                cancelCameraUpload();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
