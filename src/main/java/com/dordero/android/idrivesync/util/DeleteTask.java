/*
 * Deletes one remote file or folder on a background thread and keeps the server's reply for the
 * caller. doInBackground joins the folder path and name. deleteFileFolder then reads main-account
 * or sub-account credentials from shared preferences, posts them to the deleteFile endpoint on the
 * stored server, and turns the XML reply into a status or an error text. The activity is asked to
 * show progress before the run and is notified on completion. setActivity attaches a new activity
 * and sends the completion again if the task has already finished.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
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

public class DeleteTask extends AsyncTask<String, Void, Void> {

	Context myCon;
	private DeleteInterface activity;
	private String fileType;
	private String fileName;
	private String strErrorMessage;
	private String strResult = "";
	/**
	 * Set only in onPostExecute; it lets setActivity deliver a completion that happened while no
	 * activity was attached.
	 */
	private boolean completed;
	private String fullPath;
	private String path;
	/**
	 * When true, the sub-account preference keys supply the user, password and server.
	 */
	private boolean isfromworkspace=false;
	
	public DeleteTask(Context myCon, DeleteInterface activity,boolean isfromworkspace){
		this.activity = activity;
		this.myCon = myCon;
		this.isfromworkspace=isfromworkspace;
			}
	
	public String getResult()
	{
		return strResult;
	}

	  @Override
	  protected void onPreExecute() {
	      // Unlike notifyActivityTaskCompleted, this call does not check for null, so the task
	      // needs an activity when it starts.
	      activity.showProgressForDeleteTask();
	  }

	  @Override
	  protected Void doInBackground(String... params) {
			// The params order is file type, file name, parent path. The type is only stored, for
			// getFileType.
			this.fileType = params[0];
			this.fileName = params[1];
			this.path  = params[2];
			// Avoids a double slash: "/docs" and "/docs/" with "a.txt" both give "/docs/a.txt".
			if(path.endsWith("/"))
				this.fullPath = path+fileName;
			else
				this.fullPath = path+"/"+fileName;
			
			strResult = deleteFileFolder(fullPath);
			
	    	return null;
	   }


	  @Override
	  protected void onPostExecute(Void unused) {
	     completed = true;
	     notifyActivityTaskCompleted();
	  }

	  public void setActivity(DeleteInterface activity) {
	      this.activity = activity;
	      // Sends the completion again to an activity attached after the task has finished.
	      if (completed) {
	         notifyActivityTaskCompleted();
	      }
	  }

	  private void notifyActivityTaskCompleted() {
	     if (null != activity) {
	            activity.onTaskDeleteCompleted();
	        }
	    
	  }
	  public String getFileName()
	  {
		  return fileName;
	  }
	  public String getFileType()
	  {
		  return fileType;
	  }
	 	
	  private String deleteFileFolder(String henceDel)
		{
		    InputStream in = null;
		    ByteArrayOutputStream output = null;
		    String strEncKey = "";
		    strErrorMessage = "";
		    String strUsername = "";
		    String strPassword = "";
		    String strEvsServerName = "";
		    SharedPreferences settings =  myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		    if(isfromworkspace)
		    {
	    		strUsername = settings.getString("subusername", "");
	    		strPassword = settings.getString("subpassword", "");
	    		strEvsServerName = settings.getString("subserveraddress", "");
	    		
		    }else
		    {
		    		strUsername = settings.getString("username", "");
		    		strPassword = settings.getString("password", "");
		    		strEvsServerName = settings.getString("servername", "");
		    }
			
	  		// The encryption key is always read from the main-account key, even for workspace
	  		// requests.
	  		strEncKey = settings.getString("encpassword", "");
		    if(strEncKey != null && !strEncKey.equals("")){
		   	 	strEncKey = Utility.getDecryptedPvtKey(myCon,strEncKey); 
		    }
		    
		    String strURL = "https://"+strEvsServerName+"/evs/deleteFile";
		    String strResponse = null;
 	    	try{
		       in = OpenHttpConnectionForDeleteFile(strURL,strUsername, strPassword, strEncKey, henceDel);
		       output = new ByteArrayOutputStream();
	    		
		       byte[] buffer = new byte[8192]; 
		        int len;
		        String strStatus = null;
		        try {
		        	while((len = in.read(buffer)) >= 0) {
		                output.write(buffer, 0, len);
		            }
		            byte[] data = output.toByteArray();
		            strStatus = new String(data, "UTF-8");
		            
		            // A whitespace-only body is reported as a non-responding server and is not
		            // parsed.
		            if(strStatus.trim().equals("")){
		            	strErrorMessage = "Server not responding";
		            	strResponse = strErrorMessage;
		            }
		            else{
					    XMLParser xmlParser = new XMLParser(8);
					    xmlParser.parseDocument(strStatus);
					    strResponse = xmlParser.getResponse();
					    // A "FAIL" response, in any letter case, is replaced by the parser's error
					    // text; any other response is returned as it is.
					    if(strResponse.equalsIgnoreCase("FAIL"))
					    	strResponse = xmlParser.getErrorMessage();
			
		            }
		        } catch (IOException e) {
		        	// Read and parse failures all produce the same message as connection failures.
		        	strResponse = "No internet Connection";
		        } catch (Exception e) {
		        	strResponse = "No internet Connection";
		        }
		        finally{
		          	// Close errors are ignored, including those raised when the streams were never
		          	// opened.
		          	try{
			    		in.close();
			    		output.close();
			        } catch (Exception e) {}       
			    }
		    }
 	    	catch (IOException e) {
 	    		strResponse = "No internet Connection";
 	    	}
 	    	catch (Exception e) {
 	    		strResponse = "No internet Connection";
 	    	}
		    return strResponse;
		}
	  private InputStream OpenHttpConnectionForDeleteFile(String strURL, String username, String password, String encValue, String pathToDel)
				throws IOException {	
				 HttpClient httpclient = HttpUtils.getNewHttpsClient();
				 HttpPost httppost = new HttpPost(strURL);
				 try {
				    // Add your data
					 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				     nameValuePairs.add(new BasicNameValuePair("uid", username));          
				     nameValuePairs.add(new BasicNameValuePair("pwd", password));
				     nameValuePairs.add(new BasicNameValuePair("p", pathToDel));
				     // pvtkey is sent only when a decrypted key exists; uid, pwd and p are always
				     // sent.
				     if(encValue.length() > 0){
				    	 nameValuePairs.add(new BasicNameValuePair("pvtkey", encValue));
				     }
				     httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				    // Execute HTTP Post Request
				    HttpResponse resp = httpclient.execute(httppost);
				    HttpEntity entity = resp.getEntity() ;		   
					// The stream is returned open; deleteFileFolder reads it and closes it.
					return entity.getContent();
				    
				 }
				 catch (ClientProtocolException e) {
					// Both exception kinds become an IOException carrying the same message,
					// without the original cause.
					throw new IOException("No internet Connection");
				 } catch (IOException e) {
					throw new IOException("No internet Connection"); 
				 }
		
			}
	/**
	 * Null until doInBackground has built the joined path.
	 */
	public String getFullPath() {
		return fullPath;
	}
	
	public String getPath() {
		return path;
	}



}
