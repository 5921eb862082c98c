/*
 * Asks the server for the account's storage quota and caches it in shared preferences, running as
 * an Android background task. doInBackground runs getAccQuota, which posts the stored username and
 * password to getAccountQuota and parses the XML reply. On success it writes total quota, used
 * quota and file count back to the same preferences file. The outcome string is kept for
 * getResult, and onPostExecute then notifies the attached receiver. setActivity only swaps the
 * receiver, so a completion that happened while none was attached is not replayed.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class GetQuotaTask extends AsyncTask<Void,Void,Void> {

	/**
	 * Empty until doInBackground ends; then "SUCCESS", a server error message, "Server not
	 * responding" or "No internet Connection".
	 */
	private String result = "";
	Context myCon;

	private GetQuotaTaskInterface activity;

	/**
	 * Told when the refresh ends; the receiver then reads getResult and the cached preference
	 * values.
	 */
	public interface GetQuotaTaskInterface {
		public void onQuotaTaskCompleted();
	}

	public GetQuotaTask(Context myCon, GetQuotaTaskInterface activity) {
		this.activity = activity;
		this.myCon = myCon;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Kept in a field because the task's own result type is Void.
		result = getAccQuota();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(activity != null) {
			activity.onQuotaTaskCompleted();
		}
	}

	public String getResult(){
		return result;
	}

	/**
	 * Passing null detaches the receiver and suppresses the notification.
	 */
	public void setActivity(GetQuotaTaskInterface activity){
		this.activity = activity;
	}

	private String getAccQuota() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus;
		try {
			SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
			String response;
			String username = "";
			String password = "";
			username = settings.getString("username", username);
			password = settings.getString("password", password);
			String servername = settings.getString("servername", "");
			String strUrl = "https://"+servername+"/evs/getAccountQuota";

			in = OpenHttpConnectionForServerAddress_quota(strUrl,username,password);
			bout = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];
			int rbLength =0;

			while ((rbLength = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, rbLength);
			}
			byte[] responseBytes = bout.toByteArray();
			strStatus = new String(responseBytes,"UTF-8");
			// A body of only whitespace counts as no reply.
			if (strStatus.trim().equals("")) {
				response = "Server not responding";
				return response;
			}else{
				XMLParser msg = new XMLParser(8);
				msg.parseDocument(strStatus);
				response = msg.getResponse();
				if (response.equalsIgnoreCase("SUCCESS")) {
					ArrayList<Object> totalList = null;
					Hashtable<String, String> tempTableData;          
					totalList = msg.getTotalList();
					if(totalList!=null && totalList.size()>0)
					{
						tempTableData = (Hashtable<String, String>)totalList.get(0);
						String tquota = tempTableData.get("totalquota");	                          	                          	
						String uquota = tempTableData.get("usedquota");
						String filecount = tempTableData.get("filecount");

						// The three values are saved only when a total quota is present.
						if(tquota!=null)
						{
							SharedPreferences.Editor edit = settings.edit();
							edit.putString("totalquota",tquota);
							edit.putString("usedquota",uquota);
							edit.putString("filecount",filecount);
							// commit writes synchronously, which is acceptable on this background
							// thread.
							edit.commit();
						}
					}
					// Also returned when no record came back, in which case the cached values stay
					// as they were.
					response = "SUCCESS";
					return response;
				}else{
					// Any other response word returns the parser's error message as the result.
					String strErrorMessage = msg.getErrorMessage();
					return strErrorMessage;	
				}

			}
		}  catch (IOException e) {
			// Every exception maps to the same result text.
			System.out.println("Exception:"+e);
			return "No internet Connection";
		}
		catch(Exception e)
		{
			System.out.println("Exception:"+e);
			return "No internet Connection";
		}
		finally{
			try {
				// Either stream may still be null if the failure came before it was created.
				if(in != null){
					in.close();
				}
				if(bout != null){
					bout.close();
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

	}





	/**
	 *  This method is used to request the account quota from the server.
	 */
	private InputStream OpenHttpConnectionForServerAddress_quota(String strUrl,String username,String password)
			throws IOException{
		// Posts only uid and pwd. Protocol and I/O errors are rethrown as one generic IOException,
		// and the caller closes the stream.
		InputStream in = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);

		try{

			List < NameValuePair > nameValuePairs = new ArrayList < NameValuePair >();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();

			in = entity.getContent();
		}
		catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return in;
	}
}
