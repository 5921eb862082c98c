/*
 * Shows the account's linked devices and lets the user unlink one after a confirmation dialog.
 * getDeviceList starts DeviceListTask, whose DeviceListTaskCompleted callback stores the rows in
 * rowItem and binds CustomAdapter. Tapping a row's quick-action icon records the row in position1
 * and shows the dialog. The dialog's OK button passes that row to unlinkDevice, which either wipes
 * local data (the row is this device) or runs LinkUnlinkDeviceTask on a new thread.
 * onLinkTaskCompleted then reloads the list or shows the error text, so rowItem and position1 are
 * shared by the adapter, the dialog and the callbacks.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.DeviceListInterface;
import com.dordero.android.idrivesync.util.DeviceListTask;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkUnlinkDeviceTask;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ManageDeviceActivity extends IDriveSyncActivity implements
		DeviceListInterface {

	/**
	 * Managed-dialog id passed to showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DIALOG_DEVICEUNLINK_CONFIRM = 0;

	LayoutInflater layoutInflater;

	ArrayAdapter<String> adpt;

	ListView lv;

	int count = 0;

	ArrayList<String> ar = new ArrayList<String>();
	CharSequence getdevId;

	ArrayList<DeviceRow> rowItem;

	int len;

	String name1, idnew, idd;

	boolean devicelist = true;

	String strURL;

	AlertDialog myAlertDialog;

	Button okClick, cancelClick;

	TextView textView, tv3;

	/**
	 * Row index written by CustomAdapter.onClick before showDialog; both onCreateDialog and the OK
	 * listener read it, so it must be set before the dialog is built.
	 */
	int position1;

	private boolean completed;

	// shows strResult as a toast on the UI thread
	Handler toast = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// strResult is read when the message is handled, so onLinkTaskCompleted assigns the
			// field before sending the message.
			Toast.makeText(getApplicationContext(), strResult,
					Toast.LENGTH_SHORT).show();
		}
	};

	String strResult = "";

	public ManageDeviceActivity() {
		strURL = "https://mobile.cloudapp.example/apps/device";
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must run before setContentView; on Honeycomb and later the action
		// bar is requested and then hidden, and older releases drop the title bar instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			
			ActionBar actionBar = getActionBar();
			
			if(actionBar != null)
				actionBar.hide();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.devicelist);

		lv = (ListView) findViewById(R.id.mydevicelist);
		tv3 = (TextView) findViewById(R.id.empty);
		  
		getDeviceList();
	}

	/**
	 * The list stays hidden behind the "Loading..." text until DeviceListTaskCompleted delivers a
	 * result, and onLinkTaskCompleted calls this again to refresh after an unlink.
	 */
	void getDeviceList() {
		lv.setVisibility(View.INVISIBLE);
		tv3.setVisibility(View.VISIBLE);
		tv3.setText("Loading...");
		new DeviceListTask(getApplicationContext(), this).execute();
	}

	void launchUnlinkTask(String macidnew, String droidid, String namer,
			boolean isDevice) {

		LinkUnlinkDeviceTask linkUnlinkdevicTask = new LinkUnlinkDeviceTask(
				this, macidnew, droidid, namer, isDevice, this);
		// The task runs on a plain Thread, which is why onLinkTaskCompleted routes its UI work
		// through runOnUiThread or the toast Handler.
		new Thread(linkUnlinkdevicTask).start();
	}

	// checking whether the device selected is the same as the current one..
	public void unlinkDevice(String macidnew, String droidid, String namer,
			boolean isDevice) {
		String deviceId = Utility.getDeviceID(getApplicationContext());

		// The row matches this device if either its id or its mac id equals the local device id;
		// in that case only local data is deleted and no unlink request is made.
		if (deviceId.equals(macidnew) || deviceId.equals(droidid)) {
			Utility.deleteAlldata(ManageDeviceActivity.this);

		} else
			launchUnlinkTask(macidnew, droidid, namer, isDevice);
	}

	@Override
	public void DeviceListTaskCompleted(ArrayList<DeviceRow> rowItem,
			String strResult) {
		// Only a case-insensitive "SUCCESS" shows the list; any other string is shown as the toast
		// text and the list stays invisible.
		if (strResult.equalsIgnoreCase("SUCCESS")) {
			this.lv.setVisibility(View.VISIBLE);
			this.rowItem = rowItem;
			CustomAdapter cusadpt = new CustomAdapter();
			this.lv.setAdapter(cusadpt);
			cusadpt.notifyDataSetChanged();
			this.tv3.setText("");
		} else {
			this.tv3.setText("");
			Toast.makeText(getApplicationContext(), strResult,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DEVICEUNLINK_CONFIRM:
			// Returning null here covers the case where the dialog is requested before any list
			// has loaded.
			if (rowItem == null)
				return null;
			View.OnClickListener okListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String namer = rowItem.get(position1).getName();
					String macidnew = rowItem.get(position1).getId();
					String droidid = rowItem.get(position1).getMacId();
					String type = rowItem.get(position1).getType();
					
					// Phone and tablet types on both mobile platforms are sent with isDevice true,
					// while other types such as ids_win or ids_mac are sent with false;
					// onLinkTaskCompleted later turns this into "1" or "0" in the notification.
					if(type.equalsIgnoreCase("ids_android") || type.equalsIgnoreCase("ids_android_tablet")
							|| type.equalsIgnoreCase("ids_iph") || type.equalsIgnoreCase("ids_ipad"))
					{
						unlinkDevice(macidnew, droidid, namer, true);
					}
					else
					{
						unlinkDevice(macidnew, droidid, namer, false);
					}
					
					// removeDialog, rather than dismiss, drops the cached dialog, so the next
					// showDialog calls onCreateDialog again and builds the text for the new
					// position1.
					removeDialog(DIALOG_DEVICEUNLINK_CONFIRM);
				}
			};

			View.OnClickListener cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_DEVICEUNLINK_CONFIRM);
				}
			};

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.deviceunlinkmsge,
					(ViewGroup) findViewById(R.id.enclayout));

			textView = (TextView) layout.findViewById(R.id.contentnew);
			okClick = (Button) layout.findViewById(R.id.okbutton);
			cancelClick = (Button) layout.findViewById(R.id.cancelbutton);

			String deviceId = Utility
					.getDeviceID(getApplicationContext());
			String namer = rowItem.get(position1).getName();
			String macidnew = rowItem.get(position1).getId();
			String droidid = rowItem.get(position1).getMacId();
			// This matches the check in unlinkDevice, so the logout warning appears exactly when
			// OK would delete all local data.
			if (deviceId.equals(droidid) || deviceId.equals(macidnew)) {
				textView.setText("Are you sure you want to Unlink \"" + namer
						+ "\"?" + "\n" + " You will be logged out of "
						+ "the application.");
			} else {
				textView.setText("Are you sure you want to Unlink \"" + namer
						+ "\"?");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			this.myAlertDialog = builder.create();

			this.okClick.setOnClickListener(okListener);
			this.cancelClick.setOnClickListener(cancelListener);

			// setting the view to the alert dialog...
			myAlertDialog.setView(layout, 0, 0, 0, 0);
			// setting the inverse back ground...
			myAlertDialog.setInverseBackgroundForced(true);

			return myAlertDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onLinkTaskCompleted(final String deviceUnlinked,
			String strResult, final boolean isDevice) {
		this.strResult = strResult;
		// On success the list reloads, a long toast confirms the unlink, and a notification with
		// code "1203", the unlinked device and the isDevice flag as "1"/"0" is sent.
		if (strResult.equalsIgnoreCase("SUCCESS")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getDeviceList();
					Utility.showLongToast(getApplicationContext(),
							"The device has been unlinked");
					if (isDevice)
						// send notification about the unlinked device
						new SendNotificationTask(getApplicationContext())
								.execute("1203", deviceUnlinked, "1");
					else
						new SendNotificationTask(getApplicationContext())
								.execute("1203", deviceUnlinked, "0");
				}
			});
		}

		else {
			// strResult was stored before this message is sent, so the Handler shows the failure
			// text on the UI thread.
			toast.sendEmptyMessageDelayed(0, 0);
		}
	}

	/**
	 * Binds rowItem to devicerow views, and also handles clicks on each row's quick-action icon.
	 */
	private class CustomAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// A null rowItem counts as zero rows, so the list is empty until data has loaded.
			return (rowItem == null) ? 0 : rowItem.size();
		}

		@Override
		public Object getItem(int position) {
			return rowItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only inflated when none is offered.
			if (convertView == null) {
				layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.devicerow, null);
			}

			TextView listHeader = (TextView) convertView.findViewById(R.id.editHeader1);
			TextView listSubHeader = (TextView) convertView
					.findViewById(R.id.editHeader2);
			ImageView imb = (ImageView) convertView
					.findViewById(R.id.id_quickAction);
			final ImageView deviceIcon = (ImageView) convertView
					.findViewById(R.id.id_deviceicon);
			imb.setOnClickListener(this);

			String namer = rowItem.get(position).getName();
			String macidnew = rowItem.get(position).getId();
			String droidid = rowItem.get(position).getMacId();
			String date = rowItem.get(position).getDate();
			String type = rowItem.get(position).getType();

			// ids_win and ids_mac share the pc icon.
			if (type.equalsIgnoreCase("ids_android")) {
				deviceIcon.setImageResource(R.drawable.android);
			} else if (type
					.equalsIgnoreCase("ids_android_tablet")) {
				deviceIcon.setImageResource(R.drawable.tablet);
			} else if (type.equalsIgnoreCase("ids_win")) {
				deviceIcon.setImageResource(R.drawable.pc);
			} else if (type.equalsIgnoreCase("ids_iph")) {
				deviceIcon.setImageResource(R.drawable.iphone);
			} else if (type.equalsIgnoreCase("ids_ipad")) {
				deviceIcon.setImageResource(R.drawable.ipad);
			} else if (type.equalsIgnoreCase("ids_mac")) {
				deviceIcon.setImageResource(R.drawable.pc);
			}

			listHeader.setText(namer);

			// modifying date field
			date = modifyDate(date);

			listSubHeader.setText(date);

			// The position stored as the tag is how onClick finds which row's icon was tapped.
			imb.setTag(position);

			return convertView;
		}

		// function used for modifying date
		public String modifyDate(String today) {
			long dateinlong;
			java.text.SimpleDateFormat formatter = null;
			java.util.Date date = null;
			try {
				formatter = new java.text.SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				date = formatter.parse(today);
				dateinlong = date.getTime();
				SimpleDateFormat smpDateFormat = new SimpleDateFormat(
						"dd MMM yyyy '|' HH:mm");
				Calendar cal = Calendar.getInstance();
				Date crntDate = cal.getTime();
				// The Calendar only supplies a Date object; its time is overwritten with the
				// parsed milliseconds before formatting.
				crntDate.setTime(dateinlong);
				today = smpDateFormat.format(crntDate);
			} catch (Exception e) {

			}
			return today;
		}

		@Override
		public void onClick(View v) {
			position1 = (Integer) v.getTag();

			showDialog(DIALOG_DEVICEUNLINK_CONFIRM);
		}
	}
}
