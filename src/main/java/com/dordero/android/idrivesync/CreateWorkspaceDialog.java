/*
 * Activity that either turns a folder into a workspace or edits the people of an existing one,
 * chosen by the "request" extra. It keeps static lists of accepted members and pending invitees,
 * plus two maps from email to permission value: members for people to add or keep, and
 * membersToRemove for people taken off. In manage mode onCreate starts ListMamberOfWorkspaceTask,
 * and getMemberlisting fills the lists from that task's JSON. Emails that are typed, passed to
 * setEmailTablet or picked from contacts all go through the same checks before joining the invitee
 * list. The create/update button serializes both maps with generateJSON and runs
 * CreateManageWorkspaceTask, whose completion callback shows the outcome and finishes the
 * activity.
 */
package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.CreateManageWorkspaceInterface;
import com.dordero.android.idrivesync.util.CreateManageWorkspaceTask;
import com.dordero.android.idrivesync.util.ListMamberOfWorkspaceTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.WorkspaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CreateManageWorkspaceInterface so that this instance can be handed to
 * CreateManageWorkspaceTask, and onCreateManageWorkspaceCompleted then reads that task's result
 * and path.
 */
@SuppressLint("NewApi")
public class CreateWorkspaceDialog extends Activity implements View.OnClickListener,CreateManageWorkspaceInterface{
	
	
	/**
	 * Accepted members (server status 1). The field is static, so it outlives a single instance
	 * and must be cleared in onDestroy and on back, or the next opening would start with this
	 * one's entries.
	 */
	private static ArrayList<String> memberEmails = new ArrayList<String>();
	/**
	 * Pending invitees: server entries with status 0 or 3, plus every address added in this
	 * screen.
	 */
	private static ArrayList<String> invitieEmails = new ArrayList<String>();
	/**
	 * Rebuilt in each onCreate over the static lists. Every change to those lists is followed by
	 * notifyDataSetChanged on the matching adapter.
	 */
	static WorkspaceAdapter workspace_adapter = null;
	static WorkspaceAdapter invitie_workspace_adapter = null;
	private ImageButton contacts;
	private TextView userId;
	private EditText email;
	private Button create;
	private Button cancel;
	private TextView folderName;
	private static ListView listView;
	private static ListView invitieListView;
	private TextView header;
	/**
	 * Set to the current instance in onCreate and used as the Context for toasts, both tasks, the
	 * adapters and the removal dialog. It is static, so each new instance overwrites it.
	 */
	public static  Context con;
	private ImageView wrkspc_icon;
	/**
	 * Request code matched in onActivityResult for both contact-picker intents started in onClick.
	 */
	private static final int PICK_CONTACT = 0;
	public static TextView memberCount;
	public static TextView invitieCount;
	/**
	 * Email to permission value, sent as the add list. New invitees get 1, server entries keep
	 * their own permission, and onCheckboxClick sets 1 or 0.
	 */
	public static HashMap<String,Integer> members = new HashMap<String,Integer>();
	/**
	 * Email to the 1 or 0 chosen by the checked flag passed to onRemove. It is sent as the fourth
	 * task argument.
	 */
	public static HashMap<String,Integer> membersToRemove = new HashMap<String,Integer>();
	SharedPreferences settings;
	/**
	 * Read from the launching intent's extras. requestType picks the Create Workspace or Manage
	 * Workspace path everywhere below, compared case-insensitively.
	 */
	String folder,isShare,requestType,fullPath;
	String strUsername;
	private static LinearLayout member_layout;
	private static LinearLayout invite_layout;
	ListMamberOfWorkspaceTask listMamberOfWorkspaceTask;
	/**
	 * Kept as a field so onCreateManageWorkspaceCompleted can read getResult and getPath from the
	 * same task instance that was run.
	 */
	CreateManageWorkspaceTask createManageWorkspaceTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workspace);
		// The launching intent must carry the FolderName, isShare, request and fullPath extras.
		// request in particular must be non-null, because it is dereferenced below.
		Bundle bundle = getIntent().getExtras();
		con = this;
		email = (EditText)findViewById(R.id.id_et_text);
		listView = (ListView)findViewById(R.id.id_lv_memberlist);
		invitieListView = (ListView)findViewById(R.id.id_lv_invitielist);
		create = (Button)findViewById(R.id.btn_create);
		cancel = (Button)findViewById(R.id.btn_cancel);
		contacts = (ImageButton)findViewById(R.id.btn_img_contact);
		userId  = (TextView)findViewById(R.id.id_tv_userids);
		folderName = (TextView) findViewById(R.id.id_tv_folder);
		memberCount = (TextView)findViewById(R.id.id_tv_member_count);
		invitieCount = (TextView)findViewById(R.id.id_tv_memberInvitie);
		header = (TextView)findViewById(R.id.id_header_filelist);
		member_layout = (LinearLayout)findViewById(R.id.id_rl_list_members);
		invite_layout = (LinearLayout)findViewById(R.id.id_rl_list_invited);
		wrkspc_icon = (ImageView)findViewById(R.id.wspce_img_icon);
		contacts.setOnClickListener(this);
		create.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Mode 0 is MODE_PRIVATE. The stored username is shown at the top and is refused whenever
		// someone tries to add it as a member.
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		strUsername = settings.getString("username", "");
		userId.setText(strUsername);
		folder = bundle.getString("FolderName");
		isShare = bundle.getString("isShare");
		requestType = bundle.getString("request");
		fullPath = bundle.getString("fullPath");
		// Manage mode starts the member fetch for fullPath in the background and relabels the
		// button and header. getMemberlisting reads the fetched array through
		// ListMamberOfWorkspaceTask.getMembers().
		if(requestType.equalsIgnoreCase("Manage Workspace")){
			listMamberOfWorkspaceTask = new ListMamberOfWorkspaceTask(con);
			listMamberOfWorkspaceTask.execute(fullPath);
			create.setText("Update");
			header.setText("Manage WorkSpace");
			wrkspc_icon.setImageResource(R.drawable.wp_icon);
		}
				
		// Create mode hides both list sections at first. A section comes back once an entry is
		// added to its list.
		if(requestType.equalsIgnoreCase("Create Workspace")){
			member_layout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			memberCount.setVisibility(View.GONE);
			invite_layout.setVisibility(View.GONE);
			invitieCount.setVisibility(View.GONE);
			invitieListView.setVisibility(View.GONE);
			header.setText("Create WorkSpace");
			wrkspc_icon.setImageResource(R.drawable.folder_icon);
		}
		
		folderName.setText(folder);
		// Adapters are built over the static lists, so rows change by editing those lists and then
		// calling notifyDataSetChanged.
		workspace_adapter = new WorkspaceAdapter(con,0,memberEmails);
		listView.setAdapter(workspace_adapter);
		invitie_workspace_adapter = new WorkspaceAdapter(con,0,invitieEmails);
		invitieListView.setAdapter(invitie_workspace_adapter);
		// If the static lists still hold entries when onCreate runs, their sections are shown with
		// counts. For example, two members gives Members(2).
		if(memberEmails.size()>0){
			String count = "Members("+memberEmails.size()+")";
			memberCount.setText(count);
			member_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			memberCount.setVisibility(View.VISIBLE);
		}
		if(invitieEmails.size()>0){
			invite_layout.setVisibility(View.VISIBLE);
			invitieCount.setVisibility(View.VISIBLE);
			invitieListView.setVisibility(View.VISIBLE);
			String invitiecount = "Invited("+invitieEmails.size()+")";
			invitieCount.setText(invitiecount);
		}
		
		// Done or Next on the keyboard checks the typed address in this order: empty, pattern,
		// owner, duplicate. Only an address that passes all four becomes an invitee with
		// permission 1, and the field is then cleared.
		email.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String stremail = email.getText().toString().trim();
				if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT){
					if(stremail.equals("")){
						Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
						email.requestFocus();
					} else if(!checkEmail(stremail)){
						Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
						email.requestFocus();
					} else if(stremail.equalsIgnoreCase(strUsername)){
						Toast.makeText(con, "Owner can not be added as member.", Toast.LENGTH_SHORT).show();
						email.requestFocus();
					} else if(invitieEmails.contains(stremail) || memberEmails.contains(stremail)) {
						Toast.makeText(con, "Email already added.", Toast.LENGTH_SHORT).show();
						email.requestFocus();
					} else {
						invitieEmails.add(stremail);
						// Shows the invite section and refreshes its count. For example, adding a
						// third invitee gives Invited(3).
						if(invitieEmails.size()>0){
							invite_layout.setVisibility(View.VISIBLE);	
							invitieCount.setVisibility(View.VISIBLE);
							invitieListView.setVisibility(View.VISIBLE);
							String invitiecount = "Invited("+invitieEmails.size()+")";
							invitieCount.setText(invitiecount);
						}
						if(invitieEmails.size()==0){
							invite_layout.setVisibility(View.GONE);	
							invitieCount.setVisibility(View.GONE);
							invitieListView.setVisibility(View.GONE);
						}
						members.put(stremail, 1);
						email.setText("");
						email.requestFocus();
						invitie_workspace_adapter.notifyDataSetChanged();
					}
				}
				// Returning false leaves the event unconsumed, so the default editor action also
				// runs.
				return false;
			}
		});
		
	}
	
	/**
	 * Sorts each entry of the fetched JSON array into members or invitees by its status and
	 * records its permission in members. It then sets section visibility and counts and refreshes
	 * both adapters. Entries are appended without a duplicate check, so a second call without
	 * clearing would list people twice.
	 */
	public void getMemberlisting(){
		
		JSONArray membersArray = ListMamberOfWorkspaceTask.getMembers();
		// A null array skips the loop but still refreshes the sections from whatever the lists
		// already hold.
		if(membersArray!=null){
		for(int i=0; i<membersArray.length(); i++){
			 JSONObject jsonObj;
			try {
				jsonObj = membersArray.getJSONObject(i);
				// Entries flagged isMe are skipped entirely, so neither their address nor their
				// permission is stored.
				boolean isMe = jsonObj.getBoolean("isMe");
				if(!isMe){
					String emaiId = jsonObj.getString("member");
					int permission = jsonObj.getInt("permission");
					int status = jsonObj.getInt("status");
					// Status 1 goes to members and status 0 or 3 goes to invitees. Any other
					// status is left out of both lists, but its permission is still put in members
					// and so is still sent on update.
					if(status==1){
						memberEmails.add(emaiId);
					}else if(status==0 || status==3){
						invitieEmails.add(emaiId);
					}
					members.put(emaiId, permission);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		}
		if(memberEmails.size()>0){
			String count = "Members("+memberEmails.size()+")";
			memberCount.setText(count);
			listView.setVisibility(View.VISIBLE);
			memberCount.setVisibility(View.VISIBLE);
			member_layout.setVisibility(View.VISIBLE);
		}
		if(memberEmails.size()==0){
			listView.setVisibility(View.GONE);
			memberCount.setVisibility(View.GONE);
			member_layout.setVisibility(View.GONE);
		}
		if(invitieEmails.size()>0){
			invite_layout.setVisibility(View.VISIBLE);
			invitieCount.setVisibility(View.VISIBLE);
			invitieListView.setVisibility(View.VISIBLE);
			String invitiecount = "Invited("+invitieEmails.size()+")";
			invitieCount.setText(invitiecount);
		}
		if(invitieEmails.size()==0){
			invite_layout.setVisibility(View.GONE);
			invitieCount.setVisibility(View.GONE);
			invitieListView.setVisibility(View.GONE);
		}
		workspace_adapter.notifyDataSetChanged();
		invitie_workspace_adapter.notifyDataSetChanged();
		
	}

	/**
	 * Runs the same checks and add as the editor listener, but for an address the caller supplies,
	 * with the caller's Context used for toasts. It does not clear the text field, and only the
	 * owner case moves focus back to it.
	 */
	public void setEmailTablet(String stremail,Context c){
		
		if(stremail.equals("")){
			Toast.makeText(c, "Enter a valid email address", Toast.LENGTH_SHORT).show();
		} else if(!checkEmail(stremail)){
			Toast.makeText(c, "Enter a valid email address", Toast.LENGTH_SHORT).show();
		} else if(stremail.equalsIgnoreCase(strUsername)){
			Toast.makeText(c, "Owner can not be added as member.", Toast.LENGTH_SHORT).show();
			email.requestFocus();
		} else if(invitieEmails.contains(stremail) || memberEmails.contains(stremail)) {
			Toast.makeText(c, "Email already added.", Toast.LENGTH_SHORT).show();
		} else {
			invitieEmails.add(stremail);
			if(invitieEmails.size()>0){
				invite_layout.setVisibility(View.VISIBLE);	
				invitieCount.setVisibility(View.VISIBLE);
				invitieListView.setVisibility(View.VISIBLE);
				String invitiecount = "Invited("+invitieEmails.size()+")";
				invitieCount.setText(invitiecount);
			}
			if(invitieEmails.size()==0){
				invite_layout.setVisibility(View.GONE);	
				invitieCount.setVisibility(View.GONE);
				invitieListView.setVisibility(View.GONE);
			}
			members.put(stremail, 1);
			invitie_workspace_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
	
		switch(view.getId()){
			case R.id.btn_img_contact:
			 // Tablets pick from the full contact list, and onActivityResult finds the email by
			 // contact id. Phones pick an email row directly.
			 if(Utility.isTabletDevice(this)){
				Intent it = new Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI);
				startActivityForResult(it,PICK_CONTACT);
			 }else{
			    Intent it = new Intent(Intent.ACTION_PICK, Email.CONTENT_URI);
				startActivityForResult(it,PICK_CONTACT);
			  }
				break;
			case R.id.btn_create:
				    // Both strings start empty, so if generateJSON throws, empty strings are
				    // passed to the task.
				    String memberJson = ""; 
					String memberToRemove = "";
				    String stremail = email.getText().toString().trim();
			    	// In create mode, an address still typed in the field is checked and added
			    	// before submitting. A failing check breaks out of the switch, so nothing is
			    	// sent. An empty field is allowed, so a workspace can be created with no
			    	// invitees.
			    	if(requestType.equalsIgnoreCase("Create Workspace")){
			    		if(!stremail.equals("")){
			    			if(!checkEmail(stremail)){
			    				Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
			    				email.requestFocus();
			    				break;
			    			}
			    			if(stremail.equalsIgnoreCase(strUsername)){
			    				Toast.makeText(con, "Owner can not be added as member.", Toast.LENGTH_SHORT).show();
			    				email.requestFocus();
			    				break;
			    			} 
			    			if(invitieEmails.contains(stremail) || memberEmails.contains(stremail)) {
			    				Toast.makeText(con, "Email already added.", Toast.LENGTH_SHORT).show();
			    				email.requestFocus();
			    				break;
			    			} 
			    			
			    				invitieEmails.add(stremail);
			    				if(invitieEmails.size()>0){
									invite_layout.setVisibility(View.VISIBLE);	
									invitieCount.setVisibility(View.VISIBLE);
									invitieListView.setVisibility(View.VISIBLE);
									String invitiecount = "Invited("+invitieEmails.size()+")";
									invitieCount.setText(invitiecount);
								}
								if(invitieEmails.size()==0){
									invite_layout.setVisibility(View.GONE);	
									invitieCount.setVisibility(View.GONE);
									invitieListView.setVisibility(View.GONE);
								}
								members.put(stremail, 1);
								invitie_workspace_adapter.notifyDataSetChanged();
			    			
			    		}
			    		
					}
				    // Manage mode refuses to submit only when there is nothing at all: the field
				    // is empty, both lists are empty and nothing is marked for removal.
				    if(requestType.equalsIgnoreCase("Manage Workspace")){
					    if(stremail.equals("") && (invitieEmails.size()==0 && memberEmails.size()==0) && membersToRemove.size()==0){
					    		Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
					    		email.requestFocus();
									break;
						}
				    	// A non-empty address must match the pattern and must not be the owner or
				    	// already listed. Each failing check breaks out of the switch without
				    	// sending.
				    	if(!stremail.equals("") && !checkEmail(stremail) )
				    		{
			    			Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
			    			email.requestFocus();
							break;
				    }else if(stremail.equalsIgnoreCase(strUsername)){
							Toast.makeText(con, "Owner can not be added as member.", Toast.LENGTH_SHORT).show();
							email.requestFocus();
							break;
					} else if(invitieEmails.contains(stremail) || memberEmails.contains(stremail)) {
							Toast.makeText(con, "Email already added.", Toast.LENGTH_SHORT).show();
							email.requestFocus();
							break;
					} else{
						// Only a typed address is added. With an empty field the sections are just
						// refreshed before sending.
						if(!stremail.equals("")){
							invitieEmails.add(stremail);
							members.put(stremail, 1);
						}
							
							if(invitieEmails.size()>0){
								invite_layout.setVisibility(View.VISIBLE);	
								invitieCount.setVisibility(View.VISIBLE);
								invitieListView.setVisibility(View.VISIBLE);
								String invitiecount = "Invited("+invitieEmails.size()+")";
								invitieCount.setText(invitiecount);
							}
							if(invitieEmails.size()==0){
								invite_layout.setVisibility(View.GONE);	
								invitieCount.setVisibility(View.GONE);
								invitieListView.setVisibility(View.GONE);
							}
							invitie_workspace_adapter.notifyDataSetChanged();
							
						}
				}  
				try {
					memberJson = generateJSON(members);
					memberToRemove = generateJSON(membersToRemove);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				boolean isfromWsListing = false;
				createManageWorkspaceTask = new CreateManageWorkspaceTask(con, CreateWorkspaceDialog.this, requestType, isfromWsListing);
				// The task receives path, share flag, add JSON and remove JSON in that order. This
				// activity is its CreateManageWorkspaceInterface.
				createManageWorkspaceTask.execute(fullPath,isShare,memberJson,memberToRemove);
				break;
			case R.id.btn_cancel:
				// Cancel only finishes; the static lists and maps are emptied in onDestroy.
				finish();
				break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The lists and maps are static, so they are emptied here or the next instance would start
		// with this one's people.
		memberEmails.clear();
		invitieEmails.clear();
		members.clear();
		membersToRemove.clear();
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back empties the shared state at once and finishes. The event is marked consumed, so
		// super.onKeyDown is skipped for it.
		boolean consumed = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			memberEmails.clear();
			members.clear();
			membersToRemove.clear();
			invitieEmails.clear();
			   finish();
			   consumed = true;
			break;
		}
		return consumed || super.onKeyDown(keyCode, event);
	}

	/**
	 * An accepted member is removed only after confirmation, while an invitee is removed at once.
	 * An address in neither list changes nothing. The checked flag is passed through unchanged to
	 * onRemove.
	 */
	public void onRemoveConfirm(final String mail,final boolean ischecked){
		
		if(memberEmails.contains(mail)){
		
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				onRemove(mail,ischecked);
			  }
			};
		
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		  
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves every list and map as it was.
				removeDialog(4);
			 }
			};
		  
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) ((Activity) con).findViewById(R.id.enclayout));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Are you sure you want to remove this member?");
			AlertDialog.Builder builder = new AlertDialog.Builder(con);
			builder.setPositiveButton("OK", okListener);
			builder.setNegativeButton("Cancel", cancelListener);
			builder.setView(layout);
		 	AlertDialog myStatusDialog1 = builder.create();
			// The back key cancels the dialog, but a touch outside it does not.
			myStatusDialog1.setCancelable(true);
			myStatusDialog1.setCanceledOnTouchOutside(false);
			myStatusDialog1.setOwnerActivity((Activity) con);
			myStatusDialog1.show();
			
		}else if(invitieEmails.contains(mail)){
			onRemove(mail,ischecked);
		}
		
	}

	/**
	 * Drops the address from both lists and from members, then records it in membersToRemove with
	 * 1 if checked or 0 if not. It is recorded even when it was only added in this screen, so it
	 * is still sent in the remove list. Afterwards the sections and adapters are refreshed.
	 */
	public void onRemove(String mail,boolean checked){
		
		if(memberEmails.contains(mail))
			memberEmails.remove(mail);
		if(invitieEmails.contains(mail))
			invitieEmails.remove(mail);
		if(members.containsKey(mail))
			members.remove(mail);
		if(checked)
			membersToRemove.put(mail, 1);
		else
			membersToRemove.put(mail, 0);
		// Counts are rewritten and empty sections hidden. For example, removing one of three
		// invitees gives Invited(2), and removing the last member hides the members section.
		if(invitieEmails.size()>0){
			String invitiecount = "Invited("+invitieEmails.size()+")";
			invitieCount.setText(invitiecount);
			invite_layout.setVisibility(View.VISIBLE);
			invitieCount.setVisibility(View.VISIBLE);
			invitieListView.setVisibility(View.VISIBLE);
		}
		if(memberEmails.size()>0){
			String count = "Members("+memberEmails.size()+")";
			memberCount.setText(count);
			member_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			memberCount.setVisibility(View.VISIBLE);
		}
		if(memberEmails.size()==0){
			member_layout.setVisibility(View.GONE);
			memberCount.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		if(invitieEmails.size()==0){
			invite_layout.setVisibility(View.GONE);
			invitieCount.setVisibility(View.GONE);
			invitieListView.setVisibility(View.GONE);
		}
		workspace_adapter.notifyDataSetChanged();
		invitie_workspace_adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Sets the permission for an address to 1 or 0. Because it uses put, an address not yet
	 * present is added and will be sent in the add list.
	 */
	public void onCheckboxClick(boolean checked,String mail){
		if(checked)
		members.put(mail, 1);
		else
		members.put(mail, 0);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		switch(reqCode){
		  case PICK_CONTACT:
			
		    if(resultCode==Activity.RESULT_OK){
		    	
		    	// On tablets this URI is a contact, and on phones it is an email data row,
		    	// matching the intent chosen in onClick by the same device test.
		    	Uri contactData = data.getData();
			    Cursor c = getContentResolver().query(contactData, null, null, null, null);
			    String emailId = "";
			    String validatedEmailId = "";
				boolean validated = false;
			    
			    if(c.moveToFirst()) {
			    	
			    // Queries every Data row of the picked contact and checks each email that differs
			    // from the last one handled. So a contact with two different addresses adds both
			    // as invitees if both pass.
			    if(Utility.isTabletDevice(this)){
			    	String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    
                    Uri contacts = ContactsContract.Data.CONTENT_URI;
                    Cursor  managedCursor = null;
                    try {
                        // The contact id read from the picked row is joined straight into the
                        // selection text.
                        managedCursor = getContentResolver().query(contacts, null, ContactsContract.Data.CONTACT_ID+" = "+id,  null,null);
                       
                        if(managedCursor.getCount()>0){
                            managedCursor.moveToFirst();
                         do{
                            int cIndex1 = managedCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
      		              String mimeType = managedCursor.getString(cIndex1);
      		              if(mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)){
      		              
      		              int cIndex = managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
      		              if(managedCursor.getString(cIndex)!=null){
                            emailId = managedCursor.getString(cIndex);
                            // Skips an address equal to the one just handled, for example the same
                            // email stored in two consecutive rows.
                            if(!emailId.equals(validatedEmailId)){
                            //This is the email address
                            validateEmail(emailId);
                            validated = true;
                            if(validated){
								validatedEmailId = emailId;
							}
      		              }
	                          
				           }
    		              }
      		              } while(managedCursor.moveToNext());
                         
                       }
                        
                    } catch (Exception e) {
                          String errorMessage = e.getMessage();
                     
                    } finally {
                        if(managedCursor!=null){
                            managedCursor.close();
                        }
                    }
                        
			    	// Runs when no email row with data was found. emailId is still empty then, so
			    	// validateEmail shows the no-address toast.
			    	if(!validated){
						validateEmail(emailId);
					}
			    } else{
				   // On phones the picked row is itself an email row, so its DATA column holds the
				   // address.
				   emailId = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
				  
                   validateEmail(emailId);
			    }
		      }
		      c.close();
		      
		    }
		    break;
		 
		}
	}
	
	 /**
	  * Runs the same checks as typed input, but with its own message when the contact has no
	  * address. A passing address becomes an invitee with permission 1.
	  */
	 public void validateEmail(String emailId){
       	   if(emailId.equals("")){
         		  Toast.makeText(getApplicationContext(), "Email address is not present for this contact", Toast.LENGTH_SHORT).show();
         		 email.requestFocus();
     		   }else if(!checkEmail(emailId) ){
         		   Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
           		 email.requestFocus();
     		   }else if(emailId.equalsIgnoreCase(strUsername)){
		    				Toast.makeText(con, "Owner can not be added as member.", Toast.LENGTH_SHORT).show();
		    		
		    		} else if(invitieEmails.contains(emailId) || memberEmails.contains(emailId)) {
		    				Toast.makeText(con, "Email already added.", Toast.LENGTH_SHORT).show();
		    			  
		    	}else{
		    		invitieEmails.add(emailId);
		    				if(invitieEmails.size()>0){
								invite_layout.setVisibility(View.VISIBLE);	
								invitieCount.setVisibility(View.VISIBLE);
								invitieListView.setVisibility(View.VISIBLE);
								String invitiecount = "Invited("+invitieEmails.size()+")";
								invitieCount.setText(invitiecount);
							}
			    			if(invitieEmails.size()==0){
								invite_layout.setVisibility(View.GONE);	
								invitieCount.setVisibility(View.GONE);
								invitieListView.setVisibility(View.GONE);
							}
							members.put(emailId, 1);
							invitie_workspace_adapter.notifyDataSetChanged();
		    		
		    	}
     }
         
	private boolean checkEmail(String email) {
		boolean result = Signup.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
		if (result) {
			if (email.contains(".")) {
				int lastIndexOfDot = email.lastIndexOf(".");
				int lastindex = email.length() - 1;
				if (lastIndexOfDot < lastindex) {
					if ((lastindex - lastIndexOfDot) >= 2) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else{
				result = false;
			}
		}	
		
		return result;
	}
	
	/**
	 * Builds one JSON object with an entry per map key, each holding {"permission": value}; an
	 * empty map gives {}. Entry order follows HashMap iteration, so it is not fixed. The indented
	 * form is printed to standard output before the compact string is returned.
	 */
	public String generateJSON(HashMap<String,Integer> map) throws Exception{
		JSONObject json = new JSONObject();
		Set<String> keys = map.keySet();
		Iterator<String> itr = (Iterator<String>) keys.iterator();
		
		while(itr.hasNext()){
			JSONObject Permission = new JSONObject();
			String key  = itr.next();
			int permission = map.get(key);
			Permission.put("permission", permission);
			json.put(key, Permission);
		}
		
		System.out.println("JSON: "+json.toString(2));
		
		return json.toString();
	}
	
	/**
	 * Only the exact text SUCCESS counts as success. The two workspace-nesting replies, matched
	 * without regard to case, get the long explanation, and any other text is shown as it is. The
	 * activity finishes whatever the outcome.
	 */
	@Override
	public void onCreateManageWorkspaceCompleted() {
		String strResult= createManageWorkspaceTask.getResult();
		String fullpath = createManageWorkspaceTask.getPath();
		if(requestType.equalsIgnoreCase("Create Workspace")){
			   
			// Splits the path, for example /docs/team into filename team and parent /docs. A
			// top-level /team gives an empty parent, which is replaced by /.
			String filename = fullpath.substring(fullpath.lastIndexOf("/")+1);
			String parent = fullpath.substring(0,fullpath.lastIndexOf(filename)-1);
			if(parent == null || parent.equals("")){
				parent = "/";
			}
			 if(strResult.equals("SUCCESS")){
				  // Updates the stored share value for the folder: P becomes B, and - or 0 becomes
				  // W. Any other current value is left as it is.
				  String share = Utility.isFolderShared(con, parent, filename);
				  if(share.equalsIgnoreCase("P")){
					  Utility.updateFileDataForWorkspace(parent, filename, con, "B");
				  }else if(share.equalsIgnoreCase("-") || share.equalsIgnoreCase("0")){
					  Utility.updateFileDataForWorkspace(parent, filename, con, "W");
				  }
				  Toast.makeText(CreateWorkspaceDialog.con,"WorkSpace created successfully",Toast.LENGTH_SHORT).show();
			              }else if(strResult.equalsIgnoreCase("parent is a workspace")){
							Toast.makeText(con,
									"A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace.",
									Toast.LENGTH_LONG).show();
						}else if(strResult.equalsIgnoreCase("child is a workspace")){
							Toast.makeText(con,
									"A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace.",
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(CreateWorkspaceDialog.con,strResult,Toast.LENGTH_LONG).show();
				              }
		}else if(requestType.equalsIgnoreCase("Manage Workspace")){
			  if(strResult.equals("SUCCESS")){
				  Toast.makeText(CreateWorkspaceDialog.con,"WorkSpace updated successfully",Toast.LENGTH_SHORT).show();
		            }else if(strResult.equalsIgnoreCase("parent is a workspace")){
						Toast.makeText(con,
								"A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace.",
								Toast.LENGTH_LONG).show();
					}else if(strResult.equalsIgnoreCase("child is a workspace")){
						Toast.makeText(con,
								"A WorkSpace can not exist within another WorkSpace. Please move this folder to another location that is not already a WorkSpace in order to create this WorkSpace.",
								Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(CreateWorkspaceDialog.con,strResult,Toast.LENGTH_LONG).show();
			  }
		 }
		finish();
	}
	
}
