/*
 * Shows a dialog that previews a link post, lets the user add a message, and sends it to Facebook
 * through a MultipleFbShareTask, reporting the outcome as toasts. One public constructor sets up a
 * referral-link post with no file. The other describes a file, a folder or a "multiple" selection,
 * with an optional map of chosen friends. onCreate fills in the preview; the post button starts
 * the task behind a spinner; the task then calls onFbShareTaskCompleted, which reads its result
 * string. Cancelling the dialog also cancels a running task.
 */
package com.dordero.android.idrivesync.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class FbPostDialog extends Dialog implements FbShareTaskInterface,DialogInterface.OnCancelListener,View.OnClickListener{
    /**
     * launchShareTask sets this and fbShareTask to the same task: this one is read for the result,
     * while fbShareTask is what onCancel cancels.
     */
    private MultipleFbShareTask shareTask;
    private TextView nameTextview;
    private TextView captionTextview;
    private TextView descriptionTextview;
    private WebImageView thumbView;
    private ImageView fileIcon;
    private Button postButton;
    private Button cancelButton;
    private EditText messageBox;
    private ProgressDialog mSpinner;
    private String strUsername="";
	private String strPassword="";
	private String strServerName="";
	private Context myCon;
	private String fileName;
	private String referenceFolder;
	private String fileType;
	private String link;
	private SharedPreferences settings;
	private boolean isRefer =false;
	private FriendListAdapter friendListAdapter;
	private HashMap<String,String> selectedFriends;
	private GridView friendGrid;
	/** Keep track of the share task so it can be cancelled if required */
	MultipleFbShareTask fbShareTask;

	protected FbPostDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Referral constructor: it leaves fileName, fileType and selectedFriends null and sets
	 * isRefer, which changes the title text in onCreate and the last task argument in
	 * launchShareTask. Like the other public constructor, it registers this dialog as its own
	 * cancel listener.
	 */
	public FbPostDialog(Context context,String link) { 
		super(context, android.R.style.Theme_Dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.myCon = context;
		this.link =link;
		setOnCancelListener(this);
		settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		isRefer =true;
	   	strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password" , strPassword);
		strServerName = settings.getString("servername" , strServerName);
	}
	
	protected FbPostDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public FbPostDialog(Context context, String fileName, String fileType,String link,String fullPath,HashMap<String, String> selectedFriends) { 
		super(context, android.R.style.Theme_Dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.fileName = fileName;
		// A "multiple" selection has no single folder, so root is used. Otherwise the folder is
		// the full path cut before the last occurrence of the name, minus the separating slash:
		// "/Photos/a.jpg" with "a.jpg" gives "/Photos", and "/a.jpg" gives "", which becomes "/".
		// fullPath must contain fileName, or the end index goes negative and substring throws.
		if(fileName.equalsIgnoreCase("multiple")){
			this.referenceFolder="/";
		}else{
		this.referenceFolder = fullPath.substring(0, fullPath.lastIndexOf(fileName)-1);
		if(this.referenceFolder.equals("")) {
			this.referenceFolder = "/";
		}
		}
		this.fileType = fileType;
		this.myCon = context;
		this.link =link;
		this.selectedFriends = selectedFriends;
		setOnCancelListener(this);
		settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		isRefer =false;
	   	strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password" , strPassword);
		strServerName = settings.getString("servername" , strServerName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_share_dialog);
		
		mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		nameTextview = (TextView) this.findViewById(R.id.nameTextview);
        captionTextview = (TextView) this.findViewById(R.id.captionTextview);
        descriptionTextview = (TextView) this.findViewById(R.id.descriptionTextview);
        thumbView = (WebImageView) this.findViewById(R.id.id_webImageView);
        fileIcon = (ImageView) this.findViewById(R.id.id_listimage);
        cancelButton = (Button) this.findViewById(R.id.cancelButton);
        postButton = (Button) this.findViewById(R.id.postButton);
        messageBox = (EditText) this.findViewById(R.id.messageBox);
        friendGrid = (GridView)findViewById(R.id.friendGrid);
        // With no friend map the post goes to the user's own wall. With a map, an adapter of
        // sorted friend names is built and the spinner text mentions friends' walls.
        if(selectedFriends == null){
        	mSpinner.setMessage("Posting on your wall...");
        	friendGrid.setVisibility(View.GONE);
        }else{
        	friendListAdapter = new FriendListAdapter();
        	friendGrid.setAdapter(friendListAdapter);
        	mSpinner.setMessage("Posting on friends' wall...");
        	friendGrid.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        if(isRefer) {
        	nameTextview.setText("Sign up for a free 10GB account and receive additional 1GB using this link!");
        }else{
        	if(fileName.equalsIgnoreCase("multiple")) {
        		nameTextview.setText("IDriveSync");
        	}else{
        		nameTextview.setText(fileName+"-"+"IDriveSync");
        	}
        }
        captionTextview.setText(link);
        descriptionTextview.setText(" via IDriveSync Online");
        String isThumb = null;
        String lmd = null;
        // A "multiple" selection always shows the folder icon; the test is written so that the
        // null fileName left by the referral constructor does not throw.
        if("multiple".equalsIgnoreCase(fileName)) {
        	thumbView.setVisibility(View.GONE);
			fileIcon.setImageResource(R.drawable.folder_icon_2x);
        }else{
        	// Details come from the folder listing first and from search results as a fallback.
        	// When neither supplies a thumbnail flag, a null name gives "n", and otherwise
        	// Utility.willThumbFormForPhoto or willThumbFormForVideo decides.
        	HashMap<String, String> fileDetails = Utility.getFileDetails(fileName,referenceFolder, myCon);
        	if(fileDetails == null){
				fileDetails = Utility.getFileDetailsFromSearch(fileName, referenceFolder, myCon);
        	}
        	if(fileDetails != null) {
        		isThumb = fileDetails.get("hasthumbnail");
        		lmd = fileDetails.get("lastmodifieddate");
        	}
        	if(isThumb == null) {
        		if(fileName == null) {
        			isThumb = "n";
        		}else{
					if(Utility.willThumbFormForPhoto(fileName) || Utility.willThumbFormForVideo(fileName)){
						isThumb = "y";
					}else{
						isThumb = "n";
					}
        		}
        	}
        	// The thumbnail request uses a hash of folder, name and modified date as its image id,
        	// and the generic file icon is hidden while the thumbnail view is shown.
        	if(isThumb.equalsIgnoreCase("y")) {
        		thumbView.setNoImageDrawable(R.drawable.default_image);
        		thumbView.setImageUrl(Utility.getImageURL(myCon, "S" , MD5.md5(referenceFolder+fileName+lmd), referenceFolder, fileName, false));
        		thumbView.loadImage();
        		fileIcon.setVisibility(View.GONE);
        	}else{
        		// When both name and type are null, as in a referral dialog, the app logo is shown
        		// instead of a file icon.
        		if(fileName == null && fileType == null) {
        			thumbView.setVisibility(View.GONE);
        			fileIcon.setImageResource(R.drawable.idsync_logo);
        		} else{
        			thumbView.setVisibility(View.GONE);
        			// Folders get special icons only for "Out of Box" at root and for "Mobile
        			// Uploads" directly inside "/Out of Box"; every other folder gets the plain
        			// folder icon, and files get a large icon chosen by extension.
        			if(fileType.equalsIgnoreCase("folder")){
        				if(referenceFolder.equalsIgnoreCase("/")){
        					if(fileName.equalsIgnoreCase("Out of Box")){
        						fileIcon.setImageResource(R.drawable.outofbox_2x);
        					}else{
        						fileIcon.setImageResource(R.drawable.folder_icon_2x);
        					}
        				}
        				else if(referenceFolder.equalsIgnoreCase("/Out of Box")){
        					if(fileName.equalsIgnoreCase("Mobile Uploads")){
        						fileIcon.setImageResource(R.drawable.mobileupload_2x);
        					}
        					else{
								fileIcon.setImageResource(R.drawable.folder_icon_2x);
        					}
        				}else{
							fileIcon.setImageResource(R.drawable.folder_icon_2x);
        				}
        			}else{
						fileIcon.setImageResource(getLargeDrawableID(fileName.substring(fileName.lastIndexOf(".") + 1)));
        			}
        		}
        	}
        }
        
	}
	
	 
    /**
     * The spinner is dismissed and the dialog cancelled before the result is read, so onCancel
     * also runs at this point. "SUCCESS" in any case shows the posted toast. Failures are matched
     * in order, and the first match wins: credential and canceled-account errors wipe stored data
     * through Utility.deleteAlldata; #200 and #341 get their own messages; "Not logged into
     * facebook" logs out with no toast; anything else is shown as the raw result.
     */
    @Override
    public void onFbShareTaskCompleted() {
        mSpinner.dismiss();
    	cancel();
        String result = shareTask.getResult();
        if (result.equalsIgnoreCase("SUCCESS")) {
        	if(fileType == null) {
        		if("multiple".equalsIgnoreCase(fileName)) {
        			Utility.showToast(myCon, "Link has been posted on Facebook");
        		}else{
        			Utility.showToast(myCon, "Link has been posted on Facebook");
        		}
        	}else{
        		if(fileType.equalsIgnoreCase("file")) {
        			Utility.showToast(myCon, "Link has been posted on Facebook");
        		}else{
        			Utility.showToast(myCon, "Link has been posted on Facebook");
        		}
        	}        	
        }else{
		        // Lowercasing lets "invalid username or password" match anywhere in the text and
		        // in any case, while "INVALID PASSWORD" must be the whole result; the maintenance
		        // check below is case-sensitive.
		        if (result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")) {
					Utility.deleteAlldata(myCon);
					Toast.makeText(myCon, "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
				}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
		        	Utility.deleteAlldata(myCon);
		        	Toast.makeText(myCon, "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
		        }else if(result.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")){
		        	cancel();
					Toast.makeText(myCon, "You must allow 'Post on your behalf' permission to post on facebook", Toast.LENGTH_SHORT).show();
				}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
					Toast.makeText(myCon, "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
				}else if(result.indexOf("#341") != -1){
					cancel();
		        	Toast.makeText(myCon, "Unable to share! One-Day limit reached. Try later", Toast.LENGTH_SHORT).show();
				}else if(result.equalsIgnoreCase("Not logged into facebook")) {
					Utility.fbLogout(myCon);
					cancel();
				}else {
					Toast.makeText(myCon, result, Toast.LENGTH_SHORT).show();
				}
        }
    }
    
    /**
     * Runs on every cancel, including touches outside the dialog and the cancel after completion;
     * it cancels the tracked task and detaches it with setActivity(null).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (fbShareTask != null) {
        	fbShareTask.cancel(true);
        	fbShareTask.setActivity(null);
        }
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancelButton:{
            cancel();
            break;
        }case R.id.postButton:{
                launchShareTask();
            break;
        }
        
        }
    }
    
    /**
     * Lists the friend map's values, not its keys, sorted in String natural order, so uppercase
     * names sort before lowercase ones. It reads the outer map while being constructed, so
     * onCreate builds it only when that map is non-null.
     */
    private class FriendListAdapter extends BaseAdapter{
    		ArrayList<String> friendNames = new ArrayList<String>();
    		TextView friendName;
    		FriendListAdapter() {
    			Set<String> keySet = selectedFriends.keySet();
    			for(String key :keySet) {
    				String value = selectedFriends.get(key);
    				friendNames.add(value);
    			}
    			Collections.sort(friendNames);
    		}

    		public int getCount() {
    			return friendNames.size();
    		}

    		public Object getItem(int position ) {
    			return friendNames.get(position );
    		}

    		/**
    		 * Every row reports id 0.
    		 */
    		public long getItemId(int position ) {
    			return 0;
    		}

    		/**
    		 * Reuses convertView when one is given and otherwise inflates through the dialog's
    		 * getLayoutInflater; the friendName field only holds the last row bound.
    		 */
    		public View getView(int position , View convertView, ViewGroup parent ) {
    			if (convertView == null ) {
    				convertView = getLayoutInflater().inflate(R.layout.friend_grid_item, null);
    			}
    			friendName = (TextView)convertView.findViewById(R.id.friendName  );
    			friendName.setText((String)getItem(position ));
    			return convertView ;
    		}
    	};

    /**
     * Shows the spinner, then starts a new task on each press, replacing both task fields. The
     * task gets FRIEND_WALL and the friend map, which is null for own-wall and referral posts. Its
     * arguments are name, type, link, the typed message, and "yes" only for a referral post.
     */
    void launchShareTask() {
    	mSpinner.show();
        shareTask = new MultipleFbShareTask(myCon, FbPostDialog.this, FbShareTask.FRIEND_WALL, selectedFriends);
        fbShareTask = shareTask;
        if(isRefer) {
        	shareTask.execute(new String[]{fileName, fileType, link, messageBox.getEditableText().toString(),"yes"});
        }else{
        	shareTask.execute(new String[]{fileName, fileType, link, messageBox.getEditableText().toString(),""});
        	
        }
	}
    /**
     * Tries exact lowercase extensions first, so "DOCX" gets the word icon. Failing that, it tests
     * the MimeTypeMap type for substrings in a fixed order, so a type containing "image" takes the
     * images icon before any later test. No known type, or no matching substring, gives the
     * unknown icon.
     */
    private int getLargeDrawableID(String extension) {
    	int drawableID;
		String ext = extension.toLowerCase();
		if (ext.equals("exe")) {
			drawableID = R.drawable.exe_icon_2x;
		} else if (ext.equals("doc") || ext.equals("docx")) {
			drawableID = R.drawable.word_icon_2x;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			drawableID = R.drawable.excel_icon_2x;
		} else if (ext.equals("7z") || ext.equals("rar")) {
			drawableID = R.drawable.zip_icon_2x;
		} else if (ext.equals("html") || ext.equals("htm")) {
			drawableID = R.drawable.html_icon_2x;
		} else if (ext.equals("dll")) {
			drawableID = R.drawable.dll_icon_2x;
		} else if (ext.equals("dmg")) {
			drawableID = R.drawable.dmg_icon_2x;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			drawableID = R.drawable.ppt_icon_2x;
		} else if (ext.equals("js") || ext.equals("php") || ext.equals("jsp")) {
			drawableID = R.drawable.script_icon_2x;
		} else if (ext.equals("xml")) {
			drawableID = R.drawable.xml_icon_2x;
		} else {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
	        String type = mime.getMimeTypeFromExtension(ext);
	        if (type == null) {
	        	drawableID = R.drawable.unknown_icon_2x;
	        }else if(type.indexOf("image") != -1) {
	        	drawableID = R.drawable.images_icon_2x;
	        }else if(type.indexOf("audio") != -1) {
	        	drawableID = R.drawable.music_icon_2x;
	        }else if(type.indexOf("video") != -1) {
	        	drawableID = R.drawable.video_icon_2x;
	        }else if(type.indexOf("excel") != -1) {
	        	drawableID = R.drawable.excel_icon_2x;
	        }else if(type.indexOf("powerpoint") != -1) {
	        	drawableID = R.drawable.ppt_icon_2x;
	        }else if(type.indexOf("pdf") != -1) {
	        	drawableID = R.drawable.pdf_icon_2x;
	        }else if(type.indexOf("msword") != -1) {
	        	drawableID = R.drawable.word_icon_2x;
	        }else if(type.indexOf("zip") != -1) {
	        	drawableID = R.drawable.zip_icon_2x;
	        }else if(type.indexOf("text") != -1) {
	        	drawableID = R.drawable.file_icon_2x;
	        }else {
	        	drawableID = R.drawable.unknown_icon_2x;
	        }
		}
		return drawableID;
	}
    
}
