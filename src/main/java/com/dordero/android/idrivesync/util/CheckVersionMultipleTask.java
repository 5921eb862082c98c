/*
 * Background task that asks the server for the current properties of every file returned by
 * FavInfoDB.getSelectedFiles, all in one request. getFavFiles loads those rows into delPath, keyed
 * by the joined folder-and-name path. checkNewVersion then posts the keys with the stored
 * credentials and writes the returned version, thumb, lmd, size and message back into the matching
 * FileData entries. The outcome text is kept through setResult, and the caller reads it with
 * getResult and getDetails once onTaskVersionCheckCompleted fires. onPreExecute and onPostExecute
 * bracket the work with the callback's progress and completion calls.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class CheckVersionMultipleTask extends AsyncTask<String, Void, Void> {
	/**
	 * Callback for progress and completion; setActivity can replace it, and the completion notice
	 * is skipped while it is null.
	 */
	CheckVersionInterface activity;
	Context myCon;

	/**
	 * Remote path to FileData, filled by getFavFiles and updated in place by checkNewVersion, so
	 * getDetails hands out this same live map. Rows with the same joined path collapse into one
	 * entry, and the last row read wins.
	 */
	private HashMap<String, FileData> delPath;
	/**
	 * Holds one of exactly three strings from checkNewVersion: SUCCESS, Server not responding or
	 * No internet Connection.
	 */
	private String result;

	public CheckVersionMultipleTask(Context c, CheckVersionInterface a) {
		activity = a;
		myCon = c;
		delPath = new HashMap<String, FileData>();
	}

	@Override
	protected Void doInBackground(String... params) {
		// The params array is ignored, because all input comes from the preferences and the local
		// table.
		String result = checkNewVersion();
		setResult(result);
		return null;
	}

	public HashMap<String, FileData> getDetails() {
		return delPath;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgressForVersionCheck();
		super.onPreExecute();
	}

	/**
	 * Adds one FileData per selected row under its joined path. Calling it again on the same task
	 * merges into the existing map rather than clearing it.
	 */
	void getFavFiles() {
		FavInfoDB db = new FavInfoDB(myCon);
		db.open();
		Cursor cur = db.getSelectedFiles();
		String cmdPath = "", filename = "", referenceFolder = "", version = "";
		if (cur != null && cur.getCount() > 0) {

			cur.moveToFirst();

			do {
				int index;
				index = cur.getColumnIndex("filename");
				filename = cur.getString(index);
				index = cur.getColumnIndex("referencefolder");
				referenceFolder = cur.getString(index);

				index = cur.getColumnIndex("version");
				version = cur.getString(index);

				// Joins with exactly one slash: folder /docs/ or /docs with file a.txt both give
				// /docs/a.txt. That key is later looked up with the path the server returns.
				if (referenceFolder.endsWith("/"))
					cmdPath = referenceFolder + filename;
				else
					cmdPath = referenceFolder + "/" + filename;

				delPath.put(
						cmdPath,
						new FileData(cmdPath, filename, referenceFolder,
								version));

			} while (cur.moveToNext());
		}
		// The cursor is closed whether or not it had rows, and the database is closed after it.
		if (cur != null) {
			cur.close();
		}
		db.close();

	}

	/**
	 * Runs on the background thread. It makes one POST only when getFavFiles found at least one
	 * path; otherwise it returns Server not responding without touching the network.
	 */
	String checkNewVersion() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String response = null;
		String strURL, strUsername = "", strPassword = "", strEvsServerName = "", strEncKey = "";
		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", 0);

		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		strEncKey = settings.getString("encpassword", strEncKey);
		if (strEncKey != null && !strEncKey.equals(""))
			strEncKey = Utility.getDecryptedPvtKey(myCon, strEncKey);
		strEvsServerName = settings.getString("servername", strEvsServerName);
		// The host comes only from the stored servername, so an empty preference yields a URL with
		// no host, which fails in the request and is reported as No internet Connection.
		strURL = "https://" + strEvsServerName + "/evs/getFileListProperties";

		getFavFiles();
		if (delPath != null && delPath.size() > 0) {
			try {

				in = OpenHttpConnectionForVersionCheck(strURL, strUsername,
						strPassword, delPath);
				bout = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int ret = 0;
				// Drains the whole body into memory in 8192-byte chunks until read returns -1, so
				// parsing starts only after the full response has arrived.
				while ((ret = in.read(buf)) >= 0) {
					bout.write(buf, 0, ret);
				}
				byte[] dataArr = bout.toByteArray();
				String strStatus = new String(dataArr, "UTF-8");

				// A body that is empty or only whitespace is treated as the server not answering.
				if (strStatus.trim().equals("")) {
					response = "Server not responding";
				} else {
					final int MULTIPLE_FILE_CALL = 8;

					XMLParser imageParser = new XMLParser(MULTIPLE_FILE_CALL);
					imageParser.parseDocument(strStatus);
					response = imageParser.getResponse();
					if (response.equalsIgnoreCase("SUCCESS")) {
						ArrayList list = imageParser.getTotalList();

						// entry 0 holds the overall status, the rest one per file
						for (int i = 0; i < list.size(); i++) {

							if (i != 0) {

								Hashtable table = (Hashtable) list.get(i);
								String message = (String) table.get("message");
								String path = (String) table.get("path");

								// Looks the entry up by the path the server echoes back, then puts
								// the updated object back under that same key.
								FileData fileData= delPath.get(path);

								// Only a per-file SUCCESS copies the new properties; otherwise the
								// old fields stay and only the message records the outcome.
								if(message.equalsIgnoreCase("SUCCESS")){
									
									fileData.setNewVersion((String)table.get("ver"));
									fileData.setThumb((String)table.get("thumb"));
									fileData.setLmd((String)table.get("lmd"));
									fileData.setSize((String) table.get("size"));
								}
								fileData.setMessage(message);
								delPath.put(path, fileData);
							}
						}
						// The overall result is SUCCESS even when some files reported failure, so
						// callers have to check each FileData message.
						response = "SUCCESS";

					} else {
						response = "Server not responding";
					}
				}

			} catch (IOException e) {
				response = "No internet Connection";
			} catch (Exception e) {
				response = "No internet Connection";
			} finally {
				// Close errors are swallowed so that the response already computed is still
				// returned.
				try {
					in.close();
					bout.close();
				} catch (Exception ex) {

				}
			}
		} else {
			response = "Server not responding";
		}

		return response;
	}

	/**
	 * Sends uid, pwd and one repeated p field per map key as a UTF-8 URL-encoded form; the
	 * FileData values themselves are not sent. The p fields follow HashMap iteration order, not
	 * table order, and both protocol and I/O failures become the same IOException message.
	 */
	private InputStream OpenHttpConnectionForVersionCheck(String strURL,
			String username, String password, HashMap<String, FileData> pathToDel)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			for (Map.Entry<String, FileData> map : pathToDel.entrySet()) {

				String key = map.getKey();
				nameValuePairs.add(new BasicNameValuePair("p", key));

			}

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
	 * Runs on the UI thread after doInBackground. The outcome is already stored in result, because
	 * the task's result type is Void.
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

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

}
