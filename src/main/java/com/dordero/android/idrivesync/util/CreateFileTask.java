/*
 * Background task that writes a given text into a local file, uploads that file to the server and
 * then records the upload locally. doInBackground takes the text, the file name and the remote
 * path. It writes the text's bytes into a temp folder and posts a multipart request carrying the
 * credentials, an optional private key, the path and the file. onPostExecute parses the returned
 * XML; on SUCCESS, and when the file is not already recorded under that path, it inserts a
 * 21-value row built from the name, the local size, the path and the server's lmd.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.dordero.android.idrivesync.MyUploadDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CreateFileTask extends AsyncTask<String, Void, String> {
	String filename;
	String link;
	String path;
	File root;
	private File toWrite;

	MyUploadDialog activity;

	Context myCon;
	SharedPreferences settings;

	public CreateFileTask(Context myCon, MyUploadDialog a) {

		this.activity = a;
		this.myCon = myCon;
		settings = this.myCon.getSharedPreferences("IDriveSyncPrefFile", 0);

	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		// params order is the text to write, the file name, then the remote folder path.
		link = params[0];
		filename = params[1];
		path = params[2];

		root = Environment.getExternalStorageDirectory();

		// Resolves to external storage /Android/data/<package>/files/temp1, with the 1 appended as
		// a digit.
		File dir = new File(root.getAbsolutePath() + "/Android/data/"
				+ myCon.getPackageName() + "/files/temp" + 1);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// FileOutputStream truncates any existing file of the same name before writing.
			toWrite = new File(dir + "/" + filename);

			FileOutputStream fout = new FileOutputStream(toWrite);
			try {
				// getBytes uses the platform default charset.
				fout.write(link.getBytes());
			} finally {
				fout.close();
			}

			String serverName = "", username = "", password = "", encKey = "";
			serverName = settings.getString("servername", serverName);
			username = settings.getString("username", username);
			password = settings.getString("password", password);
			encKey = settings.getString("encpassword", encKey);
			// The stored key is decrypted here and is sent as the pvtkey part only when it is
			// non-empty.
			if (encKey != null && !encKey.equals(""))
				encKey = Utility.getDecryptedPvtKey(myCon, encKey);

			String strURL = "https://" + serverName + "/evs/uploadFile";
			String response;
			HttpClient httpClient = HttpUtils.getNewHttpsClient();

			HttpPost postRequest = new HttpPost(strURL);
			StringBuilder sb = new StringBuilder();
			try {

				if (toWrite.exists()) {
					FileBody bin = new FileBody(toWrite);

					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("uid", new StringBody(username, Charset
							.forName("UTF-8")));
					reqEntity.addPart("pwd", new StringBody(password, Charset
							.forName("UTF-8")));
					if (encKey != null && !encKey.equals(""))
						reqEntity.addPart("pvtkey", new StringBody(encKey,
								Charset.forName("UTF-8")));
					reqEntity.addPart("p", new StringBody(path, Charset
							.forName("UTF-8")));
					reqEntity.addPart("ornt", new StringBody("0", Charset
							.forName("UTF-8")));
					reqEntity.addPart("data", bin);
					postRequest.setEntity(reqEntity);
					HttpResponse response1 = httpClient.execute(postRequest);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response1.getEntity()
									.getContent(), "UTF-8"));
					String sResponse;

					// Response lines are concatenated without their line breaks.
					while ((sResponse = reader.readLine()) != null) {
						sb = sb.append(sResponse);
					}
					System.out.println("Response: " + sb);
				} else {
					sb = new StringBuilder("fail");
				}
			} catch (Exception e) {
				// Any upload failure, like a missing local file, yields the literal text fail,
				// which onPostExecute then passes to the parser.
				sb = new StringBuilder("fail");
			}

			response = sb.toString();
			result = response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String strResult) {
		super.onPostExecute(strResult);

		if (strResult != null) {

			try {
				final int UPLOADINFO = 8;
				XMLParser parser = new XMLParser(UPLOADINFO);
				parser.parseDocument(strResult);

				// The row is inserted only if Utility.checkFileExists does not already report this
				// name under this path, which avoids a second row for one file.
				if (parser.getResponse().equalsIgnoreCase("SUCCESS")
						&& !Utility.checkFileExists(myCon, path, filename)) {
					ArrayList list = parser.getTotalList();
					// Entry 1 holds the uploaded file's record.
					Hashtable table = (Hashtable) list.get(1);

					// The server's lmd fills positions 10, 11 and 19.
					String selectedImageLmd = (String) table.get("lmd");
					ArrayList<String> uploadlistData = new ArrayList<String>();
					uploadlistData.add(0, filename);
					uploadlistData.add(1, "1");
					uploadlistData.add(2, "0");
					uploadlistData.add(3, Utility
							.getFileSize(toWrite.getAbsolutePath()));
					uploadlistData.add(4, "0");
					uploadlistData.add(5, "0");
					uploadlistData.add(6, "1");
					uploadlistData.add(7, path);
					uploadlistData.add(8, "0");
					uploadlistData.add(9, "0");
					uploadlistData.add(10, selectedImageLmd);
					uploadlistData.add(11, selectedImageLmd);
					uploadlistData.add(12, "N");
					uploadlistData.add(13, "0");
					uploadlistData.add(14, "0");
					uploadlistData.add(15, "0");

					uploadlistData.add(16, "noname");
					uploadlistData.add(17, "nocache");
					uploadlistData.add(18, "0");
					uploadlistData.add(19, selectedImageLmd);
					uploadlistData.add(20, "no");
					// Each value's position in the list is its slot in the inserted row, so the
					// order of these add calls must stay as it is.
					Utility.insertDataToFileInfo(uploadlistData, myCon);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
