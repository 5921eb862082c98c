/*
 * Fetches the last-modified value of one file or folder from the server's getProperties endpoint,
 * using the main account's credentials and server name from shared preferences. getLMD builds the
 * full path and posts it through OpenHttpConnectionForProperties. It reads the whole XML reply and
 * returns the "lmd" entry of the first parsed record. The request blocks, so callers run it off
 * the UI thread, as FolderTask does from doInBackground.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;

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

public class GetLmdForFileFolder {

	Context myCon;
	
	public GetLmdForFileFolder(Context myCon) {
		this.myCon = myCon;
	}

	/**
	 * Returns null on any exception, a non-SUCCESS reply or an empty record list; referencefolder
	 * must not be null.
	 */
	public String getLMD(String referencefolder,String filename)
	{
		String strResponse,LMD=null;
		InputStream in = null;
		ByteArrayOutputStream bout =null;
		
		String strUsername = "";
		String strPassword = "";
		String encKey = "";
		String strEvsServerName = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		strEvsServerName = settings.getString("servername", strEvsServerName);
		encKey = settings.getString("encpassword", encKey);
		if(encKey != null && !encKey.equals(""))
		{
			encKey = Utility.getDecryptedPvtKey(myCon, encKey);
		}
		
		strEvsServerName= settings.getString("servername", strEvsServerName);
		String strURL="https://"+strEvsServerName+"/evs/getProperties";
		
		String filefolderpath="";
		// Joins with exactly one slash: "/Photos/" plus "Docs" and "/Photos" plus "Docs" both give
		// "/Photos/Docs".
		if(referencefolder.endsWith("/"))
		{
			filefolderpath = referencefolder+filename;
			
		}
		else
		{
			filefolderpath = referencefolder+"/"+filename;
			
		}

		try {

			
			in = OpenHttpConnectionForProperties(strURL, strUsername, strPassword,filefolderpath);
			bout = new ByteArrayOutputStream();
			String strStatus="";
			byte[] buffer = new byte[8192];
			int rbLength =0;

				// Copies the body until read returns -1.
				while ((rbLength = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, rbLength);
				}

				byte[] response = bout.toByteArray();

				strStatus = new String(response,"UTF-8");
				if (!strStatus.trim().equals("")) {							

					ArrayList<Object> totalList = null;
					Hashtable<String, String> tableData;
					int size;
					XMLParser msg=new XMLParser(8);
					msg.parseDocument(strStatus);
					strResponse = msg.getResponse();
					
					// Only the first record is used; a record without an "lmd" key also yields
					// null.
					if(strResponse.equalsIgnoreCase("SUCCESS"))
					{
						totalList = msg.getTotalList();
						size = totalList.size();	
						if (size > 0) {
							tableData = (Hashtable<String, String>) totalList.get(0);	
							LMD=tableData.get("lmd");		
						}					
					}
				}
			
		} catch (Exception e) {
			// any failure leaves LMD as null
		}
		finally{
			try {
				// Either stream may still be null if the failure came before it was created.
				if(bout !=null)
					bout.close();
				
				if(in!=null)
					in.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		return LMD;
	}
	/**
	 * Posts uid, pwd and the full path p as a UTF-8 form. Protocol and I/O errors are rethrown as
	 * one generic IOException, and the caller closes the stream.
	 */
	private InputStream OpenHttpConnectionForProperties(String strUrl,String strUsername,String strPassword,String fullPath ) 
			throws IOException{
		InputStream in = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);

		try{

			List < NameValuePair > nameValuePairs = new ArrayList < NameValuePair >();
			nameValuePairs.add(new BasicNameValuePair("uid", strUsername));
			nameValuePairs.add(new BasicNameValuePair("pwd", strPassword));
			nameValuePairs.add(new BasicNameValuePair("p",fullPath));
			
			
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
