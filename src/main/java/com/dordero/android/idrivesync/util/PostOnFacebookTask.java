/*
 * Posts to the user's Facebook feed on a background thread and reports back through
 * PostFbInterface. doInBackground sends params[0] as the uid field in a POST to me/feed and sets
 * result to "SUCCESS" or "ERROR", then onPostExecute notifies the listener, which can read
 * getResult().
 */
package com.dordero.android.idrivesync.util;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOnFacebookTask extends AsyncTask<String, Void, Void>{

	String result;
	PostFbInterface postFbInterface;

	public PostOnFacebookTask(PostFbInterface postFbInterface) {
		this.postFbInterface = postFbInterface;	
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}

	public String getResult(){
		return result;
	}

	public void setActivity(PostFbInterface postFbInterface){
		this.postFbInterface = postFbInterface;
	}

	@Override
	protected Void doInBackground(String... params) {				
		Bundle param = new Bundle();
		param.putString("uid", params[0]);
		// Each checked failure, including a reply that is not JSON, is logged and turns result
		// into "ERROR".
		try {
			String response = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").request("me/feed", param, "POST");
			// Parsing only checks that the response is valid JSON
			new JSONObject(response);
			result = "SUCCESS";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result ="ERROR";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result ="ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			result ="ERROR";
		} catch (JSONException e) {
			e.printStackTrace();
			result ="ERROR";
		}  
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		// A caller detached with setActivity(null) gets no callback.
		if(postFbInterface != null){
			postFbInterface.onFacebookPostTaskCompleted();
		}
	}

	interface PostFbInterface{
		public void onFacebookPostTaskCompleted();
	}
}
