/*
 * Fetches public share links for the files in ArrayListContainer.getFilesForShare() on a
 * background thread. multipleShare reads the saved username and password, posts them with one
 * path[] and type[] pair per file through OpenHttpConnectionForPublicLink, parses the JSON reply
 * and writes each link into its ShareInfo. The outcome is kept as a status string, and
 * onPostExecute tells the MultipleShareInterface, which can then read getResult() on the UI
 * thread.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMultipleShareTask extends AsyncTask<String, Void, Void> {
	/**
	 * Holds "SUCCESS", the server's desc text, "Server not responding" or "No internet
	 * Connection"; null until doInBackground finishes.
	 */
	String result;
	MultipleShareInterface activity;
	Context myCon;

	public NewMultipleShareTask(MultipleShareInterface activity, Context myCon) {
		this.activity = activity;
		this.myCon = myCon;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		result = multipleShare();
		return null;
	}

	public String getResult() {
		return result;
	}

	public void setActivity(MultipleShareInterface activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (activity != null) {
			activity.onMultipleShareTaskCompleted();
		}
	}

	/**
	 * Maps each exception to a status string instead of throwing, so callers only check the
	 * returned text.
	 */
	private String multipleShare() {
		InputStream in = null;
		String strUsername = "";
		String strPassword = "";
		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		String strURL = "https://mobile.idrivesync.com/share/getPublicLink";
		String strResponse = null, strStatus = null;
		ByteArrayOutputStream bout = null;

		try {
			in = OpenHttpConnectionForPublicLink(strURL, strUsername,
					strPassword);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// read returns -1 only at end of stream, so the whole body is collected before any
			// parsing.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();
			strStatus = new String(data, "UTF-8");
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				JSONObject jsonObject = new JSONObject(strStatus);
				boolean error = jsonObject.getBoolean("error");
				if (error) {
					strResponse = jsonObject.getString("desc");

				} else {
					strResponse = "SUCCESS";
					// Up to SHARE_MAX_LIMIT files the request set collate_paths, and short_url is
					// read as one string given to every file; the single-file branch and the final
					// else do the same. An empty list sets no link.
					if (ArrayListContainer.getFilesForShare().size() == 1) {
						for (ShareInfo shareInfo : ArrayListContainer
								.getFilesForShare()) {
							shareInfo.link = jsonObject.getString("short_url");
						}
					} else if (ArrayListContainer.getFilesForShare().size() > Constants.SHARE_MAX_LIMIT) {
						// Above the limit the server returns one link per file
						JSONArray jsonArray = jsonObject
								.getJSONArray("short_url");
						// Links are matched by position, in the same order the paths were sent; a
						// shorter array makes getString throw JSONException after earlier files
						// already got their links.
						int index = 0;
						for (ShareInfo shareInfo : ArrayListContainer
								.getFilesForShare()) {
							shareInfo.link = jsonArray.getString(index);
							index++;
						}
					} else {
						for (ShareInfo shareInfo : ArrayListContainer
								.getFilesForShare()) {
							shareInfo.link = jsonObject.getString("short_url");
						}
					}
				}
			}
		} catch (JSONException e) {
			// Also reached when error, desc or short_url is missing or has the wrong type.
			strResponse = "Server not responding";
		} catch (IOException e) {
			strResponse = "No internet Connection";
		} catch (Exception e) {
			strResponse = "No internet Connection";
		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception e) {
			}
		}

		return strResponse;
	}

	private InputStream OpenHttpConnectionForPublicLink(String strURL,
			String username, String password) throws IOException {
		InputStream inputStream = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username",
					username));
			nameValuePairs.add(new BasicNameValuePair("password",
					password));
			// This threshold must match the one in multipleShare, since it decides whether the
			// reply is read as one link or as an array.
			if (ArrayListContainer.getFilesForShare().size() <= Constants.SHARE_MAX_LIMIT) {
				nameValuePairs.add(new BasicNameValuePair("collate_paths",
						"true"));
			}
			for (ShareInfo shareInfo : ArrayListContainer.getFilesForShare()) {
				nameValuePairs
						.add(new BasicNameValuePair("path[]", shareInfo.filePath));
				nameValuePairs
						.add(new BasicNameValuePair("type[]", shareInfo.fileType));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();

		} catch (ClientProtocolException e) {
			// Both failures become one IOException message, which multipleShare turns into "No
			// internet Connection".
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return inputStream;
	}

	public static interface MultipleShareInterface {
		public void onMultipleShareTaskCompleted();
	}
}
