/*
 * Posts a link to Facebook on a background thread, either once to the user's own feed or once per
 * selected friend. doInBackground passes five strings to facebookShare, which first checks the
 * session's granted permissions and then calls singleShare for each target. The status string is
 * kept for getResult, and onPostExecute notifies the FbShareTaskInterface callback. Every Graph
 * request uses the one shared client from MyFacebook.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipleFbShareTask extends AsyncTask<String, Void, Void>{
	FbShareTaskInterface activity;
	String result;
	HashMap<String,String> selectedFriends;
	String type;
	public static String OWN_WALL="own_wall",FRIEND_WALL="friend_wall";
	Context myCon;
	/**
	 * Written by facebookShare before any post and read by singleShare; the value yes selects the
	 * referral post title.
	 */
	public String isRefer="";
	
	public MultipleFbShareTask(Context myCon,FbShareTaskInterface activity,String type, HashMap<String, String> selectedFriends) {
		this.activity=activity;
		this.myCon=myCon;
		this.selectedFriends=selectedFriends;
		this.type=type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}

	@Override
	protected Void doInBackground(String... params) {
		
		// Expects at least five strings in this order: file path, file type, link, message and
		// referral flag.
		result=facebookShare(params[0],params[1],params[2],params[3],params[4]);
		return null;
	}
	
	public String getResult()
	{
		return result;
	}
	
	/**
	 * Replaces the callback that onPostExecute notifies; null suppresses the notification.
	 */
	public void setActivity(FbShareTaskInterface activity)
	{
		this.activity=activity;
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(activity!=null){
		activity.onFbShareTaskCompleted();
		}
	}
	
	private String facebookShare(String filepath,String fileType,String link,String message,String isRefer) {
		 this.isRefer=isRefer;
		 Bundle param = new Bundle();
		 param.putString("access_token", MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getAccessToken() );
		 String json=null;
			try {
				json = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").request("me/permissions", param,"GET");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An OAuthException error clears the stored session and asks for a retry. A reply
			// lacking publish_stream logs out and asks for that permission. Any exception in this
			// check is swallowed and posting goes ahead.
			try {
				JSONObject jsonObj = new JSONObject(json);
				if(jsonObj.has("error")){
					Object o = jsonObj.get("error");
					JSONObject jsonerror = (JSONObject) o;
					if(jsonerror.has("type")){
						if(jsonerror.toString().contains("OAuthException")){
							MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getSession().closeAndClearTokenInformation();
							return "Server not responding, try again";
						}
					}
				}else{
					 if(!jsonObj.toString().contains("publish_stream")){
						 MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").logout(myCon);
						 return "You must allow 'Post on your behalf' permission to post on facebook";
					 } 
				}
			} catch (JSONException e) {
			}catch(Exception e){
				
			}
		 
			
			try {
				String rep=null;
				// With no friend map, one post goes to the user's own feed; otherwise there is one
				// post per friend id key. The returned status is the last post's, and an empty map
				// returns null. The first failing post stops the rest and maps to the connection
				// message.
				if(selectedFriends==null){
						rep=singleShare(null,filepath,fileType,link,message);
				}else{
					Set<String> keySet = selectedFriends.keySet();
					for(String key:keySet){
						rep=singleShare(key,filepath,fileType,link,message); 
					}
				}
				
				return rep;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				return "No internet Connection";
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "No internet Connection";
			} catch (IOException e) {
				e.printStackTrace();
				return "No internet Connection";
			}catch (JSONException e) {
				e.printStackTrace();
				return "No internet Connection";
			}
		
	}
	
	
	/**
	 * Returns SUCCESS once the feed POST reply parses as JSON, and a null friend id targets me.
	 * The message is sent only when not blank. The title is the referral text, the bare app name
	 * for the file name multiple, or otherwise the file name with the app suffix.
	 */
	String singleShare(String friendID,String fileName,String fileType,String link,String message) 
		 throws FileNotFoundException, MalformedURLException, IOException, JSONException {
		
		if(friendID==null)
			friendID="me";
		String result;
		Bundle param = new Bundle();
		param.putString("access_token", MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getAccessToken());
		if(message != null && !message.trim().equalsIgnoreCase("")){
			param.putString("message", message);
		}
		if (isRefer.equalsIgnoreCase("yes")){
			param.putString("name", "Sign up for a free 10GB account and receive additional 1GB using this link!");
		}
		else if(fileName.equalsIgnoreCase("multiple"))
			param.putString("name","IDriveSync");
		else
		param.putString("name",fileName+" - IDriveSync");
		param.putString("link", link);
		param.putString("caption","www.filesync.example");
		String json = null;
		json = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").request(
						friendID + "/feed", param,
						"POST");
		// throws JSONException if the response is not valid JSON
		new JSONObject(json);
		  result="SUCCESS";
		
		return result;
	}

}
