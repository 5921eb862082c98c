/*
 * Runs one workspace request off the UI thread, choosing join, remove, leave or unshare from a
 * request type between 8 and 12. doInBackground calls doWorkspaceOperation, which reads the stored
 * username and password and posts them with the subaccount through OpenHttpConnectionForWorkspace.
 * It then reads the whole reply, parses it as JSON and, when there is no error, updates the local
 * workspace records through Utility. The resulting message is the server's "desc", "SUCCESS" or a
 * fixed failure text. It is kept in strResult, which getResult returns, and onPostExecute passes
 * it to WorkspaceInterFace on the UI thread.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkspaceOptionTask extends AsyncTask<String[], Void, Void> {
	WorkspaceInterFace wrkspcInterface;
	Context mContext; 
	private boolean completed = false;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute; it stays empty
	 * until the task has run.
	 */
	private String strResult = "";
	private String strSubacctID="";
	private int strRequestType=0;
	private ArrayList<String> fileToDelete =new ArrayList<String>();
	public WorkspaceOptionTask(Context myCon, WorkspaceInterFace wrkspcInterface, String subacctID, int requestType) 
	{
		super();
		this.wrkspcInterface=wrkspcInterface;
		this.strSubacctID=subacctID;
		this.strRequestType=requestType;
		this.mContext= myCon;
	}
	
	public String getResult() { return strResult; }

	@Override
	protected void onPreExecute() {	}

	@Override
	protected Void doInBackground(String[]... params) {
		 // The execute parameters are ignored; only the subaccount and request type given to the
		 // constructor drive the request.
		 strResult = doWorkspaceOperation(strSubacctID,strRequestType);
		return null;
	}
	 @Override
	    protected void onPostExecute(Void unused) {

		 notifyActivityTaskCompleted();
	    }
	    void notifyActivityTaskCompleted(){
	    	
	        // With a null listener the result is reachable only through getResult.
	        if(wrkspcInterface!=null){
	        
	        	wrkspcInterface.onWorkspaceTaskCompleted(strResult);
	        		}
	       
	    }
	    
	    /**
	     * Calls removal once for each entry in the "subaccounts" array whose "success" is true,
	     * always with the same subacct. A JSON error stops the loop, is only printed, and does not
	     * change the returned "SUCCESS".
	     */
	    private void doOperationForUnshareSuccess(JSONObject jsondata,String subacct){
	    	JSONArray subAcctObj;
			try {
				subAcctObj = jsondata.getJSONArray("subaccounts");
			
	    	for(int i=0;i<subAcctObj.length();i++){
	    		boolean bresult=subAcctObj.getJSONObject(i).getBoolean("success");
	    		if(bresult){
	    			Utility.removeSubaccountFromWorkspaceDB(mContext, subacct);
	    		}
	    		
	    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	
	    }
	    /**
	     * Same shape as the unshare handler, but it reads the "items" array of the reply.
	     */
	    private void doOperationForRemoveSuccess(JSONObject jsondata,String subacct){
	    	JSONArray subAcctObj;
			try {
				subAcctObj = jsondata.getJSONArray("items");
			
	    	for(int i=0;i<subAcctObj.length();i++){
	    		boolean bresult=subAcctObj.getJSONObject(i).getBoolean("success");
	    		if(bresult){
	    			Utility.removeSubaccountFromWorkspaceDB(mContext, subacct);
	    		}
	    		
	    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	
	    }
	    /**
	     * Ignores the reply data and sets the subaccount's stored value to "3" whenever the server
	     * reports no error.
	     */
	    private void doOperationForLeaveSuccess(JSONObject jsondata,String subacct){
	    	
				Utility.updateSubaccountFromWorkspaceDB(mContext, subacct, "3");			
	    }
	    
	    
	    /**
	     * The caller always passes "SUCCESS" here, so every non-error join reply sets the stored
	     * value to "1".
	     */
	    private void doOperationForRejoinSuccess(String jsondata,String subacct){
	    	
			if(jsondata.equalsIgnoreCase("SUCCESS"))
				Utility.updateSubaccountFromWorkspaceDB(mContext, subacct, "1");			
    }
	    
	  private String doWorkspaceOperation(String subacct, int requestType) {
		   
		 
		  String strURL = "";
			boolean blnRetVal = false;
		    InputStream input = null;
		    ByteArrayOutputStream outStream = null;
		    String strResponse = null;
		    String strUsername = "";
			String strPassword = "";

			SharedPreferences settings = mContext.getSharedPreferences(
						"IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username",
						strUsername);

			strPassword = settings.getString("password",
						strPassword);
		  // A request type outside 8 to 12 leaves strURL empty.
		  switch(requestType)
		  {
		  case 8:		   // rejoin
			  strURL="https://mobile.workspace-host.example/workspacesapp/join";
			  break;
		  case 9:		   // rejoin
			  strURL="https://mobile.workspace-host.example/workspacesapp/join";
			  break;
		  case 10:			  // remove user from workspace
			  strURL="https://mobile.workspace-host.example/workspacesapp/remove";
			  break;
		  case 11:			  // user leaves the workspace
			  strURL="https://mobile.workspace-host.example/workspacesapp/leave";
			  break;
		  case 12:			  // unshare the workspace
			  strURL="https://mobile.workspace-host.example/workspacesapp/unshare";
			  break;
		 }
		  
		  

		   
	        try {

	            input = OpenHttpConnectionForWorkspace(strURL,strUsername,strPassword,subacct,requestType);
				
				outStream = new ByteArrayOutputStream();

				int count = -1;
				byte[] buffer = new byte[8192];
				// Copies the body in 8 KB chunks until read returns -1, so the full reply is in
				// memory before parsing.
				while ((count = input.read(buffer)) >= 0) {
					outStream.write(buffer, 0, count);
				}
				byte[] tempBuffer = outStream.toByteArray();
				String strStatus = new String(tempBuffer, "UTF-8");
				
						// A blank body gives "Server not responding", and no local records change.
						if(!strStatus.trim().equals(""))
						{
	
							JSONObject jsonOBJ =new JSONObject(strStatus);
					
							// If "error" is true, "desc" becomes the result and no local update
							// runs. A missing key throws and ends in the generic catch.
							blnRetVal=jsonOBJ.getBoolean("error");
							if (blnRetVal) {
								strStatus=jsonOBJ.getString("desc");
								strResponse=strStatus;
							}
							else
							{
								// Set before the switch so the join handler's "SUCCESS" check
								// passes.
								strResponse="SUCCESS";
								JSONObject jsondata;
								switch(requestType)
								  {  
								  case 8:		   // rejoin
									  doOperationForRejoinSuccess(strResponse,subacct);
									  break;
								  case 9:		   // rejoin
									  doOperationForRejoinSuccess(strResponse,subacct);
									  break;
								  case 10:			  // remove user from workspace
									  jsondata =jsonOBJ.getJSONObject("data");
									  doOperationForRemoveSuccess(jsondata,subacct);
									  break;
								  case 11:			  // user leaves the workspace
									  jsondata =jsonOBJ.getJSONObject("data");
									  doOperationForLeaveSuccess(jsondata,subacct);
									  break;
								  case 12:			  // unshare the workspace
									  jsondata =jsonOBJ.getJSONObject("data");
									  HashMap<String, String> mapWrkspcData =Utility.getWorkSpaceDetails(mContext,subacct);
							        	// Example: "/docs/team" gives filename "team".
							        	// lastIndexOf("team") is 6, minus 1 is 5, so parent is
							        	// "/docs". "/team" gives an empty parent, which becomes
							        	// "/".
							        	String strPath=mapWrkspcData.get("workspacepath");
							        	if(strPath!=null){
							        	String filename=strPath.substring(strPath.lastIndexOf("/")+1);
							        	String parent=strPath.substring(0,strPath.lastIndexOf(filename)-1);
							        	if(parent==null||parent.equals(""))	                    	
				                    		parent="/";
							        	// A share flag of "B" is rewritten to "P" and "W" to "-".
							        	// Any other flag leaves the file record unchanged.
							        	String share = Utility.isFolderShared(mContext,parent,filename);
							        	if(share.equalsIgnoreCase("B")){
				                    		Utility.updateFileDataForWorkspace(parent,filename,mContext,"P");
				                    	}else if(share.equalsIgnoreCase("W")){
				                    		Utility.updateFileDataForWorkspace(parent,filename,mContext,"-");
				                    	}
							        	}
							        	// Sends notification "1301" for the workspace path, always
							        	// with a trailing slash added.
							        	if(strPath!=null)					                		   
							                 {
							                 if(strPath.endsWith("/"))
							                	 new SendNotificationTask(mContext).execute(new String[]{"1301", strPath , "1"});
							                 else
							                	 new SendNotificationTask(mContext).execute(new String[]{"1301", strPath + "/" , "1"});
							                	 
							                 }
				                    	doOperationForUnshareSuccess(jsondata,subacct);
									  break;	
								  }
				                
				                
							}
							
						}
						else
						{
							strResponse="Server not responding";
						}
		            
		        } catch (IOException e) {
		        	strResponse="No internet Connection";
		        }
		        catch(Exception e)
		        {
		        	// JSON parse errors, missing keys and any other failure map to the same text
		        	// as I/O errors, so callers cannot tell them apart.
		        	strResponse="No internet Connection";
		        }
		        finally {
		        	// Close failures are swallowed so they never replace strResponse.
		        	try {
		        		input.close();
		        		outStream.close();
		        		
		        	} catch (Exception e) {
		        		
		        		
		        	}
		        			
		        }
		       return strResponse; 
		        
			}
	/**
	 * Builds a UTF-8 form POST holding username and password, plus "subaccounts[]" for type 12 or
	 * "subaccount" otherwise. It returns the raw response stream, which the caller reads and
	 * closes. Protocol and I/O errors are both rethrown as IOException with one message.
	 */
	private InputStream OpenHttpConnectionForWorkspace(String strURL,String username, String password, String subAcct, int requestType) throws IOException {

		// One slot, filled only for type 12; for other types it stays unused.
		String subaccounts[] = new String[1];
		
		
		if(requestType== 12)	// unshare Workspace
			subaccounts[0]=subAcct;
		
		
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			if(requestType== 12)
			{
				for (int i =0; i < subaccounts.length; i++)
				{
				 nameValuePairs.add(new BasicNameValuePair("subaccounts[]", subaccounts[i]));
				}
			}
			else
				nameValuePairs.add(new BasicNameValuePair("subaccount", subAcct));
			
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
			

			
		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection"); 
		} catch (IOException e) {

			throw new IOException("No internet Connection");

		}
		
	}
	
}
