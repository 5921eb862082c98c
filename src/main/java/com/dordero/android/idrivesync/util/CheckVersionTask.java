/*
 * Background task that checks a single remote file for a newer version. doInBackground takes the
 * old version, the reference folder and the file name, and checkNewVersion builds the full path
 * from them. It posts that path with credentials chosen from either the workspace keys or the
 * main-account preference keys, then compares the returned version with the old one. The server's
 * version, thumb, lmd and size are kept in fields, and the outcome string in result, for the
 * caller to read through the getters after onTaskVersionCheckCompleted fires.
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

public class CheckVersionTask extends AsyncTask<String, Void, Void> {
	CheckVersionInterface activity;
	Context myCon;

	private String oldVersion;
	private String newVersion;
	private String filename;
	private String referenceFolder;
	private String thumb;
	private String lmd;
	private String contentLength;
	private String result;
	/**
	 * When true, the subusername, subpassword and subserveraddress keys supply the credentials and
	 * host; otherwise username, password and servername do.
	 */
	private boolean isfromworkspace=false;

	/**
	 * Full remote path built by checkNewVersion; it stays null until the task has run, and
	 * getFullPath returns it.
	 */
	private String delPath = null;

	public CheckVersionTask(Context c, CheckVersionInterface a,boolean isfromworkspace) {
		activity = a;
		myCon = c;
		this.isfromworkspace=isfromworkspace;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least three values in this order: old version, reference folder,
		// file name.
		setOldVersion(params[0]);
		setReferenceFolder(params[1]);
		setFilename(params[2]);
		String result = checkNewVersion();
		setResult(result);
		return null;
	}

	public String getFullPath() {
		return delPath;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgressForVersionCheck();
		super.onPreExecute();
	}

	/**
	 * Returns Version Changed, File must have been deleted, Server not responding or No internet
	 * Connection. When the version is unchanged it returns the parser's SUCCESS text in whatever
	 * case the server sent.
	 */
	String checkNewVersion() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String response = null;
		String strURL, strUsername = "", strPassword = "", strEvsServerName = "", strEncKey = "";
		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		if(isfromworkspace){
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strEvsServerName = settings.getString("subserveraddress", "");
		}
		else{
		strUsername = settings.getString("username", "");
		strPassword = settings.getString("password", "");
		strEvsServerName = settings.getString("servername", "");
		}
		strEncKey = settings.getString("encpassword", strEncKey);
		if (strEncKey != null && !strEncKey.equals(""))
			strEncKey = Utility.getDecryptedPvtKey(myCon, strEncKey);
		strURL = "https://" + strEvsServerName + "/evs/getFileListProperties";

		// Folder /docs/ or /docs with report.txt both give /docs/report.txt.
		if (referenceFolder.endsWith("/"))
			delPath = referenceFolder + filename;
		else
			delPath = referenceFolder + "/" + filename;

		try {

			in = OpenHttpConnectionForVersionCheck(strURL, strUsername,
					strPassword, delPath);
			bout = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int ret = 0;
			while ((ret = in.read(buf)) >= 0) {
				bout.write(buf, 0, ret);
			}
			byte[] dataArr = bout.toByteArray();
			String strStatus = new String(dataArr, "UTF-8");

			if (strStatus.trim().equals("")) {
				response = "Server not responding";
			} else {

				final int MULTIPLE_FILE_CALL = 8;

				XMLParser imageParser = new XMLParser(MULTIPLE_FILE_CALL);
				imageParser.parseDocument(strStatus);
				response = imageParser.getResponse();
				if (response.equalsIgnoreCase("SUCCESS")) {
					ArrayList list = imageParser.getTotalList();
					// Entry 1 is this file's record, because entry 0 carries the overall status.
					Hashtable table = (Hashtable) list.get(1);
					String message = (String) table.get("message");
					// A per-file message other than SUCCESS is read as the file being gone, and
					// the property fields keep their previous values.
					if (message.equalsIgnoreCase("SUCCESS")) {
						// These fields are set on every per-file SUCCESS, whether or not the
						// version differs; the comparison below ignores case, so A1 and a1 count
						// as unchanged.
						newVersion = (String) table.get("ver");
						thumb = (String) table.get("thumb");
						lmd = (String) table.get("lmd");
						contentLength = (String) table.get("size");
						// an unchanged version keeps the server's response text
						if (!oldVersion.equalsIgnoreCase(newVersion)) {
							response = "Version Changed";
						}
					} else {
						response = "File must have been deleted";
					}
				} else {
					response = "Server not responding";
				}
			}

		} catch (IOException e) {
			response = "No internet Connection";
		} catch (Exception e) {
			response = "No internet Connection";
		} finally {
			// Close errors are ignored so that the response computed above is still returned.
			try {
				in.close();
				bout.close();
			} catch (Exception ex) {

			}
		}

		return response;
	}

	/**
	 * Posts uid, pwd and the single path p as a UTF-8 URL-encoded form, and rethrows protocol and
	 * I/O failures as one IOException message.
	 */
	private InputStream OpenHttpConnectionForVersionCheck(String strURL,
			String username, String password, String pathToDel)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p", pathToDel));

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

	/**
	 * Runs on the UI thread; the caller reads the outcome through getResult because the task
	 * returns Void.
	 */
	protected void onPostExecute(Void param) {

		notifyActivityTaskCompleted();

	}

	public void setActivity(CheckVersionInterface a) {
		activity = a;

	}

	private void notifyActivityTaskCompleted() {
		if (null != activity) {

			activity.onTaskVersionCheckCompleted();

		}
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public String getOldVersion() {
		return oldVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setReferenceFolder(String referenceFolder) {
		this.referenceFolder = referenceFolder;
	}

	public String getReferenceFolder() {
		return referenceFolder;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public String getThumb() {
		return thumb;
	}

	public String getLMD() {
		return lmd;
	}

	public String getContentLength() {
		return contentLength;
	}

}
