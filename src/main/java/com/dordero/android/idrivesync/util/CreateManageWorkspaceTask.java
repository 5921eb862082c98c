/*
 * Runs a create-or-update workspace request on a background thread and keeps a status string for
 * the caller to read. onPreExecute may show a progress dialog. doInBackground unpacks four string
 * arguments and calls createManageWorkspace, which reads credentials from shared preferences,
 * posts a form through OpenHttpConnectionForCreateManageWorkspace and turns the JSON reply into a
 * status. A successful create also stores the new workspace row through addWorkspacestoDB and
 * starts a SendNotificationTask. onPostExecute closes the dialog and calls the interface back,
 * after which getResult and getPath return the status and the path.
 */
package com.dordero.android.idrivesync.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateManageWorkspaceTask extends AsyncTask<String, Void, Void> {

	
	Context myCon;
	private CreateManageWorkspaceInterface activity;
	ProgressDialog progressDialog;
	String strResult;
	/**
	 * Status built by createManageWorkspace: "SUCCESS", the server's desc text, or a fixed failure
	 * message. It is a field so that each nested catch block can set it.
	 */
	String strResponse = null;
	/**
	 * The "error" flag from the last JSON reply; true means the desc text becomes the status.
	 */
	boolean bData = false;
	/**
	 * Compared case-insensitively with "Create Workspace" and "Manage Workspace". Any other value
	 * shows the dialog with no message and adds neither branch's extra form fields.
	 */
	String requestType="";
	String fullpath ="";
	/**
	 * When true, no progress dialog is created in onPreExecute or dismissed in onPostExecute.
	 */
	boolean isfromWorkspaceListing=false;
	
	public CreateManageWorkspaceTask (Context myCon, CreateManageWorkspaceInterface activity,String requestType,boolean isfromwslisting){
		this.myCon = myCon;
		this.activity = activity;
		this.requestType=requestType;
		this.isfromWorkspaceListing=isfromwslisting;
	}
	
	@Override
	protected Void doInBackground(String... params) {
			
		 // The params order is path, share flag, members, membersToRemove; fewer than four
		 // elements throws ArrayIndexOutOfBoundsException. fullpath is stored so getPath can
		 // return it after the run.
		 fullpath= params[0];
		 String share= params[1];
		 String members =params[2];
		 String membersToRemove=params[3];
		 strResult = createManageWorkspace(fullpath,share,requestType,members,membersToRemove);		
	    	return null;
	}


	  protected void onPostExecute(Void result) 
	  {
		  super.onPostExecute(result);
		  // Uses the same flag test as onPreExecute, so dismiss is only called on a dialog that
		  // was created.
		  if (!isfromWorkspaceListing) {
			  progressDialog.dismiss();
		  }	   
		  
		  // With a null callback, the outcome can only be read through getResult.
		  if (activity != null)
			  
	         activity.onCreateManageWorkspaceCompleted();
	  }
	  
	  /**
	   * Returns null until doInBackground has finished.
	   */
	  public String getResult()
	  {
		  return strResult;
	  }
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	  if (!isfromWorkspaceListing) {
		  progressDialog = new ProgressDialog(myCon);
		  progressDialog.setCancelable(true);
		  progressDialog.setCanceledOnTouchOutside(false);  
		  // Request types other than the two tested leave the dialog message unset.
		  if(requestType.equalsIgnoreCase("Create Workspace"))
			  progressDialog.setMessage("Creating WorkSpace...");
		  else if(requestType.equalsIgnoreCase("Manage Workspace"))
			  progressDialog.setMessage("Updating WorkSpace...");
		  progressDialog.show();
	   }
	}
	public String getPath()
	{
		return fullpath;
	}
	
	private String createManageWorkspace(String path, String share,
			String requestType, String members, String membersToRemove) {
		InputStream in = null;
	    ByteArrayOutputStream output = null;
	    String strEncKey = "";
	    String strUsername = "";
	    String strPassword = "";
	    String strEvsServerName = "";
	    // Mode 0 is Context.MODE_PRIVATE. Missing keys fall back to empty strings.
	    SharedPreferences settings =  myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
  		strUsername = settings.getString("username", "");
  		strPassword = settings.getString("password", "");
  		strEvsServerName = settings.getString("servername", "");
			
  		strEncKey = settings.getString("encpassword", "");
	    // The stored key is decrypted only when one is present.
	    if(strEncKey != null && !strEncKey.equals("")){
	   	 	strEncKey = Utility.getDecryptedPvtKey(myCon,strEncKey); 
	    }
	    
	    String strURL = "https://mobile.workspace-service.example/workspacesapp/create";
	    try{
	       in = OpenHttpConnectionForCreateManageWorkspace(strURL,strUsername, strPassword, strEncKey, path, share,requestType,members,membersToRemove);
	       output = new ByteArrayOutputStream();

	       byte[] buffer = new byte[8192]; 
	        int len;
	        String strStatus = null;
	        try {
	        	// Copies the whole reply into memory; the loop ends when read returns -1.
	        	while((len = in.read(buffer)) >= 0) {
	                output.write(buffer, 0, len);
	            }
	            byte[] data = output.toByteArray();
                strStatus = new String(data, "UTF-8");
                
	            
                // An empty or whitespace-only body is reported as a non-responding server, not as
                // JSON.
                if(strStatus.trim().equals("")){
	            	strResponse = "Server not responding";
	            }
	            else{
	            				    
				    JSONObject jsonOBJ= new JSONObject(strStatus);
				    // A missing "error" or "desc" key throws JSONException. The generic catch
				    // below handles it, so the status becomes "No internet Connection".
				    bData = jsonOBJ.getBoolean("error");
				    if(bData){
				    	strResponse = jsonOBJ.getString("desc");
				    }
				    else
				    {
						strResponse = "SUCCESS";
						// The "data" object is read only on success and is used only for creates;
						// manage requests ignore it.
						JSONObject jsondata = jsonOBJ.getJSONObject("data");
						if(requestType.equalsIgnoreCase("Create Workspace")){
							addWorkspacestoDB(jsondata,myCon, strUsername,path);
							// The notification path always ends in a slash, so "/team/ws" is sent
							// as "/team/ws/" and "/team/ws/" is sent unchanged.
							if(path.endsWith("/"))
								new SendNotificationTask(myCon).execute("1300",path,"1");
							else
								new SendNotificationTask(myCon).execute("1300",path+"/","1");

						}
				     }
				    
				
	            }
	        } catch (IOException e) {
	        	// Every read, parse or database failure collapses into this one message.
	        	strResponse = "No internet Connection";
	        } catch (Exception e) {
	            strResponse = "No internet Connection";
	        }
	    } catch (IOException e) {
	    	strResponse = "No internet Connection";
	       
	    } 
	    catch (Exception e) {
	    	strResponse = "No internet Connection";
	       
	    }
	    finally{
	    	// If the connection failed, in and output are still null. The exception raised by
	    	// close is swallowed here, like any other close error.
	    	try{
	    		in.close();
	    		output.close();
	        } catch (Exception e) {}       
	    }
	    return strResponse;
		}
	
	
	private InputStream OpenHttpConnectionForCreateManageWorkspace(String strURL, String username, String password, 
			 String encValue, String path, String share,String requestType,String members,String membersToRemove)
			throws IOException {	

			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);
			try {
			    // Add your data

			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			     nameValuePairs.add(new BasicNameValuePair("username", username));           
			     nameValuePairs.add(new BasicNameValuePair("password", password));
			     nameValuePairs.add(new BasicNameValuePair("path", path));
			     nameValuePairs.add(new BasicNameValuePair("members", members));
			     
			     if(requestType.equalsIgnoreCase("Create Workspace")){
			    	 // For creates, "P" maps to "1" and "-" maps to "0"; any other share value is
			    	 // sent unchanged.
			    	 if(share.equals("P"))
			    		share="1";
			    	 else if (share.equals("-")) {
						share="0";
					}
				     nameValuePairs.add(new BasicNameValuePair("isShared", share));
				     nameValuePairs.add(new BasicNameValuePair("create", "1"));
			     }
			     // Manage requests always send isShared "0", plus the first element returned by
			     // Utility.getSubAccWorkspaceDB for this path.
			     if(requestType.equalsIgnoreCase("Manage Workspace")){	
			    	 nameValuePairs.add(new BasicNameValuePair("isShared", "0"));
			    	 nameValuePairs.add(new BasicNameValuePair("membersToRemove", membersToRemove));
			    	 String[] subAcc = Utility.getSubAccWorkspaceDB(myCon, path);
			    	 nameValuePairs.add(new BasicNameValuePair("subaccount", subAcc[0]));
			     }
			     
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			    // Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity() ;		   
				// The response stream is returned open; createManageWorkspace closes it in its
				// finally block.
				return entity.getContent();
			    
			} catch (ClientProtocolException e) {
				// Both exception kinds are rethrown as an IOException carrying the same message,
				// without the original cause.
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection"); 
			}
		}


	/**
	 * Static and public, so it can store a workspace row from any JSON object that has name,
	 * subaccount, password and path keys.
	 */
	public static void addWorkspacestoDB(JSONObject obj, Context myCon,String owner, String path)
	{
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		try{
				ContentValues values = new ContentValues();
				String name = DatabaseUtils.sqlEscapeString(obj.getString("name").toString());
				// sqlEscapeString wraps the text in single quotes and doubles any inner quote. The
				// substring removes the wrapping and the replace undoes the doubling: Bob's
				// becomes 'Bob''s', then Bob''s, then Bob's.
				name  = name.substring(1, name.length()-1).replace("''", "'");
				values.put("displayname", name);
				values.put("status", "2");
				values.put("permission", "1");
				values.put("subaccount", obj.getString("subaccount").toString());
				values.put("subacctpass", obj.getString("password").toString());
				String strpath ="";
				// Removes only the final slash: "/ws/" becomes "/ws" and "/ws//" becomes "/ws/".
				if(obj.getString("path").toString().endsWith("/"))
				strpath = obj.getString("path").toString().substring(0,obj.getString("path").toString().lastIndexOf("/"));
				else
					strpath = obj.getString("path").toString();
				values.put("workspacepath", strpath);
				values.put("ownername", owner);
				// The database is opened just before the insert; the finally block closes it even
				// when a key is missing.
				workinfo.open();
				workinfo.insertWorkSpaceInfo(values);
			}
			catch (SQLException e) {
				// Errors are only printed, so the caller still reports "SUCCESS" when the insert
				// fails.
				System.out.println("error sqllite db:::" + e );
			}
			catch (Exception e) {
				System.out.println("error sqllite db:::" + e );
			}
			finally
			{
				workinfo.close();
			}
	}


}
