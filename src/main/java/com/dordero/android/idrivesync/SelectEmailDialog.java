/*
 * Shows a list of distinct email addresses read from the device contacts and hands the tapped one
 * to CreateWorkspaceDialog before closing. onCreate starts GetEmailtask and then binds an adapter
 * to fetchedEmailList. The task scans contact data rows on a background thread into its own
 * emailList. In onPostExecute it copies them into fetchedEmailList and calls
 * onTaskGetEmailCompleted, which either refreshes the adapter or, for an empty result, shows a
 * toast and finishes. onDestroy cancels the task and dismisses its progress dialog.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.SelectEmailAdapter;

import java.util.ArrayList;

public class SelectEmailDialog extends Activity implements AdapterView.OnItemClickListener, GetEmailtaskInterface{
	
	 private ListView listView;
	 public ArrayList<String> fetchedEmailList = new ArrayList<String>();
	 public SelectEmailAdapter selectEmailAdapter;
	 GetEmailtask getEmailtask;
	 /**
	  * Kept so onItemClick can pass this activity as the context.
	  */
	 Context c;
	 
	 @Override 
	 protected void onCreate(Bundle savedInstanceState) 
	 { 
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.email_list);
		
		c = this;
		
		listView = (ListView) findViewById(R.id.mylistview);
		
		// The task starts before the adapter exists, but its onPostExecute runs on the main thread
		// only after onCreate returns, so selectEmailAdapter is set by the time
		// onTaskGetEmailCompleted uses it.
		executeTask();
		
		// getEmailList returns this activity's own fetchedEmailList, so the adapter shares the
		// list that the loader fills on completion.
		fetchedEmailList = getEmailtask.getEmailList();
		
		selectEmailAdapter = new SelectEmailAdapter(this,fetchedEmailList);
		
		listView.setAdapter(selectEmailAdapter);
		
		listView.setOnItemClickListener(this);
		
	 }
	 
	 public void executeTask(){
		 // The activity is both the progress dialog's context and the completion callback.
		 getEmailtask = new GetEmailtask(SelectEmailDialog.this, this);
		 getEmailtask.execute();
	 }
	 
	 /**
	  * Collects emails off the UI thread and adds them to the outer activity's fetchedEmailList
	  * when done, with a progress dialog shown until it finishes.
	  */
	 public class GetEmailtask extends AsyncTask<String , Void , Void> {
		 
		 /**
		  * Read by onDestroy, which dismisses it if it is still showing.
		  */
		 ProgressDialog progressDialog;
		 /**
		  * Filled only on the background thread; its contents reach fetchedEmailList in
		  * onPostExecute, on the main thread.
		  */
		 public ArrayList<String> emailList = new ArrayList<String>();
		 Context con;
		 GetEmailtaskInterface getEmailtaskInterface;
		
		
		public GetEmailtask(Context c, GetEmailtaskInterface act) {
			con = c;
			getEmailtaskInterface = act;
		}

		
	
		@Override
		protected Void doInBackground(String... params) {
			
			getEmail();
			
			return null;
		}
		
		
		private void getEmail() 
 		{
		
			Uri contacts = ContactsContract.Data.CONTENT_URI;
			String[] proj =	new String[] { ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, 
													ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, 
													ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,ContactsContract.Data.DATA7, 
													ContactsContract.Data.DATA8, ContactsContract.Data.DATA9, ContactsContract.Data.DATA10, ContactsContract.Data.DATA11, 
													ContactsContract.Data.DATA12, ContactsContract.Data.DATA13, ContactsContract.Data.DATA14, ContactsContract.Data.DATA15, 
													ContactsContract.Data.PHOTO_ID };
			
			// Reads all contact data rows and keeps the distinct email addresses
			Cursor managedCursor = getContentResolver().query(contacts, null, null, null, null);
			
			// Without this guard the do-while would read from an empty cursor; when there are
			// rows, the loop visits each one once.
			if(managedCursor.getCount()>0) {
				managedCursor.moveToFirst();
				do{
						int mimeTypeColumnIndex = managedCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
						String mimeType = managedCursor.getString(mimeTypeColumnIndex);
						if(mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
						{
							int index  = managedCursor.getColumnIndex(ContactsContract.Data.DATA1);
							
							// Email rows with no address in DATA1 are skipped.
							if(managedCursor.getString(index) != null ){
								
									String email = managedCursor.getString(index);
									
									if(!emailList.contains(email)){
										emailList.add(email);
									}
									
									
							}
						}
					
				}while(managedCursor.moveToNext());
			}
			managedCursor.close();
			
 		}
		
		public ArrayList<String> getEmailList() {
			
			return fetchedEmailList;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(con);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			// Appends into the same list the adapter was built on; the adapter is notified
			// afterwards in onTaskGetEmailCompleted.
			fetchedEmailList.addAll(emailList);
			
			getEmailtaskInterface.onTaskGetEmailCompleted();
		}
	}

	@Override
	protected void onDestroy() {
		if (getEmailtask != null) {
			// Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// the completion callback does not reach this finishing activity. Passing false lets a
			// scan that is already running finish rather than interrupting it.
			getEmailtask.cancel(false);
			if (getEmailtask.progressDialog != null && getEmailtask.progressDialog.isShowing()) {
				getEmailtask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row's tag is the adapter's EmailItemHolder, so the address is read from the row's
		// view rather than looked up in fetchedEmailList by position.
		SelectEmailAdapter.EmailItemHolder holder = (SelectEmailAdapter.EmailItemHolder) view.getTag();
		
		String ee = holder.email_id.getText().toString();
		new CreateWorkspaceDialog().setEmailTablet(ee, c);
		finish();
	}

	@Override
	public void onTaskGetEmailCompleted() {
		// An empty contacts result closes the screen; otherwise the list redraws with the new
		// rows.
		if(fetchedEmailList.size()==0) {
			Toast.makeText(getApplicationContext(),"No email ids found in your address book.",Toast.LENGTH_SHORT).show();
			finish();
		}
		else { 
			selectEmailAdapter.notifyDataSetChanged();
		}
		
	}
	
}
