package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CacheInfoDb;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.CheckVersionTask;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DeleteTask;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.GetTokenTask;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MD5;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.UnshareTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.WorkspaceInfoDB;
import java.io.File;

/**
 * Lists the files of one remote folder and reacts to the results of the download, delete, rename,
 * version-check and share tasks it starts. Dialog ids used here: 4 rename, 5 delete, 10 download,
 * 11 version check, 17 token request.
 */
@TargetApi(11)
public class MyFilesListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,
		DownloadInterface,RenameInterface,DeleteInterface,
		CheckVersionInterface,FbShareTaskInterface,Facebook.DialogListener,LinkInterface,MoveInterface,MultipleDeleteInterFace,GetTokenInterface,QuickAction.OnActionItemClickListener,NewMultipleShareTask.MultipleShareInterface,TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface,GetQuotaTask.GetQuotaTaskInterface,ICustomOptionsMenuObserver {

	
	DeleteTask deleteTask;
	
	UnshareTask unshareTask;
	
	/**
	 * Static, so the value is shared by every instance of this screen; it is handed to UnshareTask
	 * after a workspace delete.
	 */
	static String[] subacc;
	
	private GetTokenTask getTokenTask;
	
	private CheckVersionTask versionTask;
	
	
	private Intent imageReturnedIntent;
	
	
	private String resType;
	
	
	/** true while a downloaded file is to be exported instead of opened */
	private boolean exportMode = false;
	
	   File toBeDisplayed;
		
		private ProgressBar progressBar;
		
		private String oldFileName;
		
		
		private TextView countView = null;
		

			ProgressBar titleProgressBar;

			public FileListAdapter myListAdapter;

			Cursor listCursor;

			DownloadTask downloadTask;

			
		
			/**
			 * Folder shown by this screen; it is the prefix of the thumbnail MD5 keys and of the
			 * temp cache directory, so both must be built from the same value.
			 */
			private String strSelectedDrivePath = "";
			private String strSelectedDriveName = "";
			/**
			 * Selects the workspace tables instead of the personal ones in every database and
			 * cache call below.
			 */
			private boolean isfromworkspace = false;
			private boolean isworkspace = false;
			
			
			private boolean isContainsworkspace=false;
			
			private File root;

			

			FileInfoDB fileDb;
			

		/**
		 * Name of the file whose download was last started, set just before each DownloadTask
		 * runs.
		 */
		String fileToBeDownloaded = "";

		@Override
		public void onTaskDeleteCompleted() {
			
			// Closes the progress dialog opened by showProgressForDeleteTask.
			removeDialog(5);

			
			titleProgressBar.setVisibility(View.INVISIBLE);
				
			String strResultData = deleteTask.getResult();

			String delFileName = deleteTask.getFileName();

			

			// Only on success are the local records removed; in the error branches the list and
			// caches are left unchanged.
			if (strResultData.equalsIgnoreCase("SUCCESS")) {

				new SendNotificationTask(getApplicationContext()).execute(new String[]{"1004","","1"});
			

				// The file and cache tables, the favorites entry and the cached copy are all
				// cleared so that no stale row points at the deleted item.
				Utility.deleteFileDataForDelete(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				Utility.deleteCacheDataForDelete(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				Utility.deleteFileDataForFav(strSelectedDrivePath,
						delFileName, getApplicationContext(), isfromworkspace);

				Utility.deleteFileFromCache(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				String delFileType = deleteTask.getFileType();
				
				// A failing or unbound download service must not stop the list refresh and toast
				// that follow.
				try {
					
					myServiceInterface.pauseDownloadForDelete(deleteTask.getFullPath());
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				
				
				getOrders();

				// A file type of "0" marks a folder and picks the folder message.
				if (delFileType.equals("0")) {
					
					Toast.makeText(
							getApplicationContext(),
							"Folder deleted successfully",
							Toast.LENGTH_SHORT).show();

				} else
					Toast.makeText(
							getApplicationContext(),
							"File deleted successfully",
							Toast.LENGTH_SHORT).show();
				
				
				
				// Workspace items are also unshared after the delete, using resType and
				// oldFileName as they stand now.
				if(isworkspace || isContainsworkspace){
				
				
				unshareTask = new UnshareTask(getApplicationContext(),subacc);
				
				unshareTask.execute(new String[]{resType,oldFileName,strSelectedDrivePath});
				
				}
				
				
				

			} else if (strResultData.equals("")) {
				// An empty result carries no server text, so a generic message is shown.
				Toast.makeText(
						getApplicationContext(),
						"Unable to delete the file",
						Toast.LENGTH_SHORT).show();
			} else if (((strResultData.toLowerCase().indexOf(
					"invalid username or password") != -1) || (strResultData
					.equalsIgnoreCase("INVALID PASSWORD")))) {

				Utility.deleteAlldata(getApplicationContext());

				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");

			} else if (strErrorMessage
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());

				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");

			} else if (strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else {

				// Any other non-empty server text is shown to the user as is.
				if (!strResultData.equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), strResultData,
							Toast.LENGTH_SHORT).show();
				}

			}

		}
		
		
		/**
		 * Rebuilds the shared list of thumbnailed images for the current folder, which the pager
		 * indexes by position.
		 */
		void getThumbDetails(){
			
			Cursor c = null;
			
			if(isfromworkspace){
				
				c = fileDb.getThumbnail(strSelectedDrivePath, "yes");
				
				
			}else{
				
				c = fileDb.getThumbnail(strSelectedDrivePath, "no");
				
			}
			
			
			// Reset first, so images from a previously shown folder never remain in the list.
			ArrayListContainer.setFilesWithThumb(null);
			
			if(c != null && c.getCount() > 0){
				
				c.moveToFirst();
				
				do{ 
					
					int columnIndex = c.getColumnIndex("filename");
					String imgName = c.getString(columnIndex);
					
					int lmdIndex = c.getColumnIndex("lastmodifieddate");
					String lmdDate = c.getString(lmdIndex);
					
					// The key is the MD5 of path + name + last-modified date, so a changed file
					// gets a new key. goToViewScreen builds the same key to find the position, so
					// both formulas must stay identical.
					String md5 = MD5.md5(strSelectedDrivePath + imgName + lmdDate);
					
					FileInfo fileInfo = new FileInfo(imgName, strSelectedDrivePath, md5);
					
					ArrayListContainer.getFilesWithThumb().add(fileInfo);
					
				}
				
				while(c.moveToNext());
				
			}
			
			
			// close() sits in its own try so that an exception there does not escape this method.
			try{
				
				c.close();
				
			}catch(Exception e){
				
				e.printStackTrace();
				
			}
			
			
			
		}
		

		void openFile(File f, String strFileName) {

			if (f != null) {
				if ((f.exists())
						&& ((f.canRead()))) {
					// Takes the text after the last dot, e.g. "Report.PDF" gives "PDF", then "pdf"
					// after lowercasing. A name without a dot gives lastIndexOf -1, so the whole
					// name becomes the extension.
					String extension = strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeType = mimeTypeMap
							.getMimeTypeFromExtension(extension.toLowerCase());
					// With no MIME type known for the extension no viewer can be chosen, so the
					// user is told to install one.
					if (mimeType == null) {
						
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT);

						toast.show();
					} else {
						Uri path = Uri.fromFile(f);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, mimeType);
						
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
						
						
						try {
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException anfe) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT);
							toast.show();
						} catch (Exception m) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT);
							toast.show();
						}

					}

				}
			}
		}
		
		/** Opens the given file: thumbnailed images in the pager, other files
        * from the local copy after a version check or after downloading them.
        */

		private void goToViewScreen(String strFileName, String strFilePath,
				String strHostID, String lmd, String thumb, String version) {

			// Every path below reads or writes local copies, so external storage has to be
			// mounted.
			if (Utility.checkExternalMedia().equals("mounted")) {
				
				
				if(thumb.equalsIgnoreCase("y")){
					
					
					// Must match the key built in getThumbDetails, or indexOf returns -1 and
					// nothing opens.
					FileInfo fileinfo = new FileInfo(strFileName, strSelectedDrivePath, MD5.md5(strSelectedDrivePath + strFileName+lmd));
					
					
					int filePos = ArrayListContainer.getFilesWithThumb().indexOf(fileinfo);
					
					// An image that is missing from the thumbnail list is silently ignored.
					if(filePos != -1){
						Intent fullViewIntent = new Intent(this,
								ViewPagerActivity.class);
						fullViewIntent.putExtra("imgposition", filePos);
						fullViewIntent.putExtra("category", "filelist");

						fullViewIntent.putExtra("isfromworkspace", isfromworkspace);
						fullViewIntent.putExtra("path", strSelectedDrivePath);
						
						
						fullViewIntent.putExtra("fileName", strSelectedDriveName);
						
						

						startActivity(fullViewIntent);
					}
				
				}
				
				else if (Utility.getMimeTypeFromExtension(strFileName).indexOf(
						"audio") != -1) {

					// toBeDisplayed is kept in a field because onTaskVersionCheckCompleted opens
					// it when the version is unchanged.
					toBeDisplayed = Utility.doesFileExist(
							getApplicationContext(), strSelectedDrivePath,
							strFileName, isfromworkspace);

					// A readable local copy is only checked against the server version; without
					// one the file is fetched.
					if ((toBeDisplayed != null) && toBeDisplayed.exists() && toBeDisplayed.canRead()) {
						versionTask = new CheckVersionTask(
								getApplicationContext(), this, isfromworkspace);
						versionTask.execute(new String[] { version,
								strSelectedDrivePath, strFileName });

					} else {

						// Audio without a local copy first requests a token through GetTokenTask
						// instead of downloading directly.
						showDialog(17);
						
						getTokenTask = new GetTokenTask(getApplicationContext(), this,isfromworkspace);
						
						getTokenTask.execute(new String[]{strFilePath,"audio",thumb});
						
					}

				} else {
					toBeDisplayed = Utility.doesFileExist(
							getApplicationContext(), strSelectedDrivePath,
							strFileName, isfromworkspace);

					if ((toBeDisplayed != null) && toBeDisplayed.exists() && toBeDisplayed.canRead()) {
						versionTask = new CheckVersionTask(
								getApplicationContext(), this, isfromworkspace);
						versionTask.execute(new String[] { version,
								strSelectedDrivePath, strFileName });
					} else {
						downloadTask = new DownloadTask(this,
								this, false, isfromworkspace);

						fileToBeDownloaded = strFileName;
						downloadTask.execute(new String[] { strFileName,
								strFilePath });
					}

				}
			} else {

				Utility.showToast(
						getApplicationContext(),
						"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
			}

		}
		

		private void showSearchBox() {

			Intent searchIntent = new Intent(this, MySearchListing.class);
			
			startActivity(searchIntent);

		}
		

		@Override
		public void onDownloadTaskCompleted() {

			// Cleared so that an error text from an earlier task cannot leak into this result.
			strErrorMessage = "";

			String strResult = downloadTask.getResult();
			String strFileName = downloadTask.getFileName();
			
			String strDownloadFilePath = downloadTask.getDownloadedPath();

			titleProgressBar.setVisibility(View.INVISIBLE);
			removeDialog(10);

			if (strResult.equalsIgnoreCase("SUCCESS")) {
				// In export mode the finished file is sent through imageReturnedIntent instead of
				// being opened.
				if (exportMode) {

					
					File f = Utility.doesFileExist(getApplicationContext(),
							strSelectedDrivePath, strFileName, isfromworkspace);

					if (f != null) {
						Uri fileUri = Uri.fromFile(f);

						imageReturnedIntent.putExtra(Intent.EXTRA_STREAM,
								fileUri);

						startActivity(imageReturnedIntent);

					}

					// Reset even when no local file was found, so the next download opens
					// normally.
					exportMode = false;
				} else {

					String extension = strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeType = mimeTypeMap
							.getMimeTypeFromExtension(extension.toLowerCase());
					if (mimeType == null) {

						Toast toast = Toast.makeText(
								getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT);

						toast.show();
					} else {

						// Opens the path reported by the task, not the one recomputed from the
						// folder and name.
						File f = new File(strDownloadFilePath);
						Uri path = Uri.fromFile(f);
						
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, mimeType);

						
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						

						try {
							

							startActivity(intent);
						
						
						} catch (android.content.ActivityNotFoundException anfe) {

							Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT).show();


						} catch (Exception m) {
							
							Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT).show();

						}

					}
				}

			}

			else if (((strResult.toLowerCase().indexOf(
					"invalid username or password") != -1) || (strResult
					.equalsIgnoreCase("INVALID PASSWORD")))) {

				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (strResult.equalsIgnoreCase("you are trying to access a canceled account.")) {

				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

				

			} else if (strResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {

				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"Unable to download the file",
						Toast.LENGTH_SHORT);
				toast.show();

			}

		}

		
		/**
		  * Deletes the cached copies of the selected folder's files
		  */
		 
		 void deleteCacheFiles(){
			 
			 int columnIndex = 0;
			 
			 
			 CacheInfoDb cacheDb = new CacheInfoDb(getApplicationContext());
				
			 try{
				 
		    	 cacheDb.open();
		    	 
		    	 Cursor allFiles = cacheDb.getFilesToDelete(strSelectedDrivePath);
		    	
		    	 // The directory is built from the external storage root and the package name, so
		    	 // it is per app and per folder.
		    	 root = Environment.getExternalStorageDirectory();
				 
				 String dir = root.getAbsolutePath() + "/" + "Android/data" + "/" + getApplication().getPackageName() + "/files/temp" + strSelectedDrivePath;
				 
		    	 
		    	 if(allFiles != null){
		    		 
		    		  if(allFiles.getCount()>0){
		    			  
		    			  allFiles.moveToFirst();
		    			  
		    			  do{
		    				  
		    				  columnIndex = allFiles.getColumnIndex("filename");
		    					
		    					String filename = allFiles.getString(columnIndex);
		    					
		    					File f = new File(dir + "/" + filename + "/" + filename );
		    					
		    					if(f.exists()){
		    						
		    						f.delete();
		    					}
		    					
		    			  }
		    			  
		    			  
		    			  while(allFiles.moveToNext());
		    			  
		    			  // The cache rows are dropped only after every listed file has been
		    			  // visited, and only when at least one row existed.
		    			  cacheDb.deleteFileTable(strSelectedDrivePath);
		    			 
		    		  }
		    		  
		    		  allFiles.close();
		    		  
		    	 }
		    	 
			 }catch(Exception e){
				 
				 e.printStackTrace();
				 
			 }finally{
				 
				 // Runs on every path, so the cache database is closed even if the walk throws.
				 cacheDb.close();
				 
				 
			 }
			 
		 }
		
	
	private void  showFacebookFriendList(String path,String fileType,String fileName,String fileLink){
		
		// Without a connection the share screen is not opened at all.
		if(Utility.isOnline(getApplicationContext())){
			
			
			Intent myIntent = new Intent();
			myIntent.setClass(MyFilesListing.this,FbFriendShareActivity.class);
			Bundle extras = new Bundle();
			extras.putString("filepath",path);
			extras.putString("filetype",fileType);
			extras.putString("fileName",fileName);
			extras.putString("fileLink",fileLink);
			myIntent.putExtras(extras);
			
			
			startActivity(myIntent);
			
		}else{
			
			Utility.showToast(getApplicationContext(), "No internet Connection");
			
		}
		
	}
		
		
		/**
		 * Cancelling a progress dialog stops the matching task and clears the task's activity
		 * reference, so no callback reaches this screen afterwards.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {

			
			if (downloadTask != null) {
				removeDialog(10);
				downloadTask.cancel(true);
				downloadTask.setActivity(null);

				// A cancelled export must not turn the next normal download into an export.
				exportMode = false;
			}
			if (versionTask != null) {
				removeDialog(11);
				versionTask.cancel(true);
				versionTask.setActivity(null);
			}

		}
		
		
		void deleteFilesFromDb() {

			FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());

			fileInfoDB.open();

			// The rows are removed through a separate connection, then the list is requeried
			// through fileDb so the adapter shows the empty folder.
			fileInfoDB.deleteFileTable("0", strSelectedDrivePath, isfromworkspace);

			fileInfoDB.close();

			listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);

			myListAdapter.changeCursor(listCursor);

			myListAdapter.notifyDataSetChanged();

			// The count is hidden because the list has just been emptied.
			countView.setVisibility(View.GONE);

		}

		
		void deleteFilesFromWorkspaceDb() {

			WorkspaceInfoDB wsInfoDB = new WorkspaceInfoDB(
					getApplicationContext());

			wsInfoDB.open();

			wsInfoDB.close();

		}
		

		@Override
		public void showMyDialog() {
			showDialog(10);

		}
		

		ServiceInterface myServiceInterface;

		
		@Override
		public void setProgress(Integer progress) {
			
			if(progressBar != null)
			    progressBar.setProgress(progress);
			
		}
		
		
		@Override
		public void showProgressForRenameTask() {
			
			showDialog(4);
			
			titleProgressBar.setVisibility(View.VISIBLE);
			
			
		}


		/**
		 * Returns "not connected" when the service call throws, for example before the service is
		 * bound.
		 */
		public String getDownloadStatus(String fullPath){
			
			String st = "not connected";
			
			try{
			 
			 st = myServiceInterface.getDownloadStatus(fullPath);
			
			}catch(Exception e){}
			
			return st;
	 }
		 
		/**
		 * Returns "0" when the service call throws.
		 */
		public String getProgress(String fullPath){
			 
			 String st = "0";
			 
			 try{
			
			  st = myServiceInterface.getProgress(fullPath);
			 
			 }catch(Exception e){}
			 
			 return st;
			 
		 }
		
		
		@Override
		public void showProgressForDeleteTask(){
			
			showDialog(5);
			
			titleProgressBar.setVisibility(View.VISIBLE);
			
			
		}
		
		
		@Override
		public void showProgressForVersionCheck() {
		
			showDialog(11);			
			
		}
		
		
		private String strErrorMessage = "";
		
		

		@Override
		public void onTaskVersionCheckCompleted() {
			
			
			removeDialog(11);
			
			
			// On a version change the cached copy is dropped and the file is downloaded again
			// instead of being opened.
			if (versionTask.getResult().equalsIgnoreCase("Version Changed")) {

				Utility.deleteFileFromCache(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
				
				// A favorite file gets its favorite entry renewed and the new version downloaded
				
				if(Utility.getValFavTable(versionTask.getFilename(), versionTask.getReferenceFolder(), getApplicationContext())){
					
					try {
						
						// The favorite is removed from the service and its rows before being added
						// again, so a single entry remains, now with the new version.
						myServiceInterface.remove(versionTask.getFullPath());
						
						Utility.deleteFileDataForFav(versionTask.getReferenceFolder(), versionTask.getFilename(), getApplicationContext(), isfromworkspace);
						Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
						

						myServiceInterface.add(versionTask.getReferenceFolder(), 
								versionTask.getFilename());
						
						Utility.insertDataToFavInfo(new String[] {versionTask.getFilename(),versionTask.getReferenceFolder(),versionTask.getContentLength(), versionTask.getLMD(), versionTask.getThumb(),"1","1","new",versionTask.getNewVersion(),"no"},getApplicationContext());

					} catch (Exception e) {
						
						e.printStackTrace();
						
					}

					
					// The true flag is passed only for favorites; non-favorites get false below.
					downloadTask = new DownloadTask(this,this, true, isfromworkspace);

					fileToBeDownloaded = versionTask.getFilename();
					downloadTask.execute(new String[] {
							versionTask.getFilename(), versionTask.getFullPath() });
					
				} else {

					Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
					downloadTask = new DownloadTask(this,this, false, isfromworkspace);
					fileToBeDownloaded = versionTask.getFilename();
					downloadTask.execute(new String[] {
							versionTask.getFilename(), versionTask.getFullPath() });
					
				}

				// Stores the new size, date, thumb flag and version so the next check compares
				// against them, then requeries the list to show them.
				Utility.updateFileDb(getApplicationContext(), versionTask
						.getFilename(), versionTask.getReferenceFolder(),
						versionTask.getContentLength(), versionTask.getLMD(),
						versionTask.getThumb(), versionTask.getNewVersion());

				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);

				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();
				
			} else {

				String mimeType = Utility.getMimeTypeFromExtension(versionTask
						.getFilename());

				if (mimeType == null) {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Install required app to view this file",
							Toast.LENGTH_SHORT);
					toast.show();

				} else {

					// toBeDisplayed was set in goToViewScreen before this check started, so it
					// still points at the local copy being checked.
					Uri path = Uri.fromFile(toBeDisplayed);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, mimeType);

					
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT).show();
					}

					catch (Exception m) {

						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										"Install required app to view this file",
										Toast.LENGTH_SHORT);
						toast.show();
					}

				}

			}
			
		}
	
}
