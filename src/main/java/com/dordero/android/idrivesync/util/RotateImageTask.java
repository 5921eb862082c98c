/*
 * Rotates a remote image by posting a form to the server's /evs/rotate service on a background
 * thread, then reports the outcome to a callback on the UI thread. doInBackground takes the remote
 * path and the angle. rotateImage picks the credentials and server from shared preferences
 * according to the workspace flag. OpenHttpConnectionForRotateImage sends the form and returns the
 * response stream, and the parsed reply fills the result, size, version and date fields.
 * onPostExecute hands those fields and the angle to the registered RotateImageTaskInterface,
 * relying on AsyncTask running it only after the background step has written them.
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

public class RotateImageTask extends AsyncTask<String, Void, Void> {
	/**
	 * Outcome text given to the callback: "SUCCESS", the parser's error message, or one of the
	 * fixed failure strings from rotateImage.
	 */
	private String strResult;
	/**
	 * These three are filled from the first parsed record only on a SUCCESS reply; on any other
	 * outcome they are still null when the callback runs.
	 */
	private String strFileSize;
	private String strVersion;
	private String strLMD;
	private String angle;
	/**
	 * When true, rotateImage reads the sub-account keys (subusername, subpassword,
	 * subserveraddress) instead of the main account keys.
	 */
	private boolean isfromworkspace=false;

	RotateImageTaskInterface rotateImageTaskInterface;

	Context myCon;

	public RotateImageTask(Context myCon, RotateImageTaskInterface rotateImageTaskInterface,boolean isfromworkspace)
	{

		this.myCon=myCon;
		this.isfromworkspace = isfromworkspace;
		// A null callback is allowed; onPostExecute then skips reporting.
		setActivity(rotateImageTaskInterface);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}
	public void setActivity(RotateImageTaskInterface rotateImageTaskInterface) {
		this.rotateImageTaskInterface=rotateImageTaskInterface;
	}

	protected Void doInBackground(String... params) {
		// params[0] is the remote path and params[1] the angle, so both must be passed. The angle
		// is stored first so the callback receives it even when the rotation fails.
		angle = params[1];
		strResult =rotateImage(params[0], params[1]);
		return null;
	}

	/**
	 * Never throws to the caller; every failure is mapped to a status string that becomes
	 * strResult.
	 */
	String rotateImage(String path, String angle)
	{
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strUsername="";
		String strPassword="";
		String strEncKey="";
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String strEvsServerName = "";
		if(isfromworkspace)
		{
			strUsername=settings.getString("subusername","");
			strPassword=settings.getString("subpassword","");
			strEvsServerName = settings.getString("subserveraddress","");
		}
		else
		{
			strUsername=settings.getString("username",strUsername);
			strPassword=settings.getString("password",strPassword);
			strEvsServerName = settings.getString("servername","");
		}
		// The encryption key uses the same preference key in both modes and is decrypted only when
		// non-empty, so an unset key is sent as an empty pvtkey value.
		strEncKey=settings.getString("encpassword",strEncKey);
		if(strEncKey!=null && !strEncKey.equals(""))
			strEncKey=Utility.getDecryptedPvtKey(myCon, strEncKey);
		String strURL="https://"+strEvsServerName+"/evs/rotate";//using /evs/rotate webservice
		try
		{
			String strStatus=null;
			in = OpenHttpConnectionForRotateImage(strURL,strUsername,
					strPassword,path,angle,strEncKey);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies the whole body into memory until read returns -1, so the reply is decoded as
			// UTF-8 in one piece.
			while ( (len = in.read(buffer)) >= 0 )
			{
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			strStatus=new String(data,"UTF-8");
			// A body of only whitespace is treated the same as no reply.
			if(strStatus.trim().equals(""))
			{
				return "Server not responding";
			}
			XMLParser mParser=new XMLParser(8);
			mParser.parseDocument(strStatus);
			String strResponse=mParser.getResponse();
			// Only an exact "SUCCESS" counts; any other response text returns the parser's error
			// message instead.
			if(strResponse.equals("SUCCESS"))
			{
				ArrayList<Object>totalList=mParser.getTotalList();
				// Expects the first parsed entry to be a string map holding the filesize, ver and
				// lmd keys.
				Hashtable<String,String> mData=(Hashtable<String,String>)totalList.get(0);
				strFileSize=mData.get("filesize");
				strVersion=mData.get("ver");
				strLMD=mData.get("lmd");

				return strResponse;
			}
			else
			{
				return mParser.getErrorMessage();
			}

		}
		catch(IOException ioe)
		{

			// Network and protocol failures arrive here, because the helper rethrows both as
			// IOException.
			return "No internet Connection" ;
		}
		catch(Exception ex)
		{

			// Anything else, such as a parse failure or a bad cast of the parsed list, is reported
			// as an unresponsive server.
			return "Server not responding" ;
		}
		finally
		{
			// Errors while closing are swallowed so they cannot replace the status already being
			// returned.
			try
			{

				in.close();

				bout.close();
			}
			catch(Exception ex){

			}
		}
	}
	/**
	 * Sends uid, pwd, p, angle and pvtkey as a UTF-8 URL-encoded form body. It rethrows
	 * client-protocol and I/O errors as one IOException with the same message, so rotateImage sees
	 * a single failure kind.
	 */
	private InputStream OpenHttpConnectionForRotateImage(String strURL,String username,
			String password,String path,String angle,String enckey) throws IOException
			{
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		InputStream inputStream = null;

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p", path));
			nameValuePairs.add(new BasicNameValuePair("angle", angle));
			nameValuePairs.add(new BasicNameValuePair("pvtkey", enckey));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// The returned content stream belongs to the caller, which closes it in its finally
			// block.
			inputStream = entity.getContent();
		}
		catch (ClientProtocolException e)
		{
			throw new IOException("No internet Connection");
		}
		catch (IOException e)
		{
			throw new IOException("No internet Connection");
		}
		return inputStream;
			}

	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		if(rotateImageTaskInterface !=null)
		{
			// The angle passed back is the one requested, not a value confirmed by the server.
			rotateImageTaskInterface.onRotateImageTaskInterface(strResult,strLMD,
					strVersion,strFileSize,angle);
		}
	}
	public interface RotateImageTaskInterface
	{
		void onRotateImageTaskInterface(String result,String lmd,
				String ver,String size,String angle);
	}
}
