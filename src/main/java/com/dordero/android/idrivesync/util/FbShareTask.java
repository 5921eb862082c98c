/*
 * Sends a share request for one file to a fixed HTTPS endpoint on a background thread, then tells
 * a listener when it is done. doInBackground takes the file path and file type from params[0] and
 * params[1]. facebookShare reads the stored account credentials and calls
 * OpenHttpConnectionForShareFile, which posts a form listing every selected friend key. It then
 * reduces the JSON reply to a status string stored in result. onPostExecute runs
 * onFbShareTaskCompleted on the listener, which reads the outcome through getResult.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordero.android.idrivesync.FbFriendShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FbShareTask extends AsyncTask<String, Void, Void> {

    /**
     * Public, non-final string constants naming the two share targets, for use as the type
     * constructor argument.
     */
    public static String OWN_WALL = "own_wall", FRIEND_WALL = "friend_wall";

    /**
     * Completion listener; when it is null, onPostExecute skips the callback.
     */
    FbShareTaskInterface activity;

    Context myCon;

    /**
     * Only the keys are used: each one is sent as a separate fbid[] form value. The map's values
     * are not read by this class.
     */
    HashMap<String, String> selectedFriends;

    /**
     * Written on the worker thread by doInBackground and read through getResult; it stays null
     * until the task finishes.
     */
    String result;

    String type;

    public FbShareTask(Context myCon, FbShareTaskInterface activity,
            String type, HashMap<String, String> selectedFriends) {
        this.activity = activity;
        this.myCon = myCon;
        this.selectedFriends = selectedFriends;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {

        // params must hold at least the file path and the file type, in that order. The value from
        // getAppId() is posted as the signed_request field.
        result = facebookShare(params[0], params[1], MyFacebook
                .getFacebookObj("YOUR_FACEBOOK_APP_ID").getAppId());

        return null;
    }

    /**
     * Returns null before completion. Afterwards it returns one of four things: "SUCCESS", the
     * server's desc text, "Server not responding" or "No internet Connection".
     */
    public String getResult() {
        return result;
    }

    /**
     * Replaces the listener so a new FbFriendShareActivity gets the completion callback. Unlike
     * the constructor, it only accepts that concrete type.
     */
    public void setActivity(FbFriendShareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (activity != null)
            activity.onFbShareTaskCompleted();
    }

    /**
     * Never throws: every outcome, including network and parse failures, is turned into one of the
     * status strings that getResult exposes.
     */
    private String facebookShare(String filePath, String fileType,
            String signed_request) {
        JSONObject jsonObject = null;
        InputStream in = null;
        String strResponse = null;

        String strUsername = "";
        String strPassword = "";
        String strURL = "https://mobile.fileshare.example/share/create";

        SharedPreferences settings = myCon.getSharedPreferences(
                "IDriveSyncPrefFile", 0);
        // Missing preferences fall back to empty strings, which are still posted as the username
        // and password fields.
        strUsername = settings.getString("username", strUsername);
        strPassword = settings.getString("password", strPassword);
        strPassword = settings.getString("password", strPassword);

        ByteArrayOutputStream bout = null;
        try {
            in = OpenHttpConnectionForShareFile(strURL, strUsername,
                    strPassword, filePath, fileType, signed_request,
                    selectedFriends);
            bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len = 0;

            // Reads until read returns -1 at end of stream, collecting the whole body in memory
            // before parsing.
            while ((len = in.read(buffer)) >= 0) {
                bout.write(buffer, 0, len); // Write the len bytes
            }
            byte[] data = bout.toByteArray();
            String strStatus = new String(data, "UTF-8");
            // An empty or whitespace-only body is treated as no reply from the server rather than
            // as invalid JSON.
            if (strStatus.trim().equals("")) {
                strResponse = "Server not responding";
            } else {

                jsonObject = new JSONObject(strStatus);

                // The reply must carry a boolean "error" field. For example,
                // {"error":true,"desc":"x"} gives "x" and {"error":false} gives "SUCCESS". If a
                // key is missing, a JSONException is thrown and the result is "Server not
                // responding".
                if (jsonObject.getBoolean("error")) {
                    strResponse = jsonObject.getString("desc");
                } else {
                    strResponse = "SUCCESS";
                }

            }
        } catch (JSONException e) {
            strResponse = "Server not responding";
        } catch (IOException e) {
            strResponse = "No internet Connection";

        } catch (Exception e) {
            strResponse = "No internet Connection";
        } finally {
            // Errors raised while closing are swallowed, so the status already chosen is still
            // returned.
            try {
                in.close();
                bout.close();
            } catch (Exception e) {

            }
        }
        return strResponse;
    }

    /**
     * Builds a UTF-8 form with username, password, path, type, one fbid[] per friend key and
     * signed_request. It returns the response body stream unread, and the caller must close it.
     * The HTTP status code is not checked. Protocol and I/O errors are rethrown as IOException
     * with the text "No internet Connection".
     */
    private InputStream OpenHttpConnectionForShareFile(String strURL,
            String username, String password, String filePath, String fileType,
            String signed_request, HashMap<String, String> selectedFriends)
            throws IOException {
        InputStream in = null;

        HttpClient httpclient = HttpUtils.getNewHttpsClient();

        HttpPost httppost = new HttpPost(strURL);
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("path", filePath));
            nameValuePairs.add(new BasicNameValuePair("type", fileType));

            // fbid[] is repeated once per key, in HashMap iteration order. An empty map adds no
            // fbid[] fields.
            for (Map.Entry<String, String> entry : selectedFriends.entrySet()) {
                Object key = entry.getKey();
                nameValuePairs.add(new BasicNameValuePair("fbid[]", key
                        .toString()));
            }

            nameValuePairs.add(new BasicNameValuePair("signed_request",
                    signed_request));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            in = entity.getContent();

        } catch (ClientProtocolException e) {
            throw new IOException("No internet Connection");

        } catch (IOException e) {
            throw new IOException("No internet Connection");

        }
        return in;

    }

}
