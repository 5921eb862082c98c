/*
 * Sends a private encryption key with the stored credentials to a fixed storage endpoint in the
 * background and reports when it is done. doInBackground takes the key as params[0] and a second
 * string as params[1]. storeEncryptionKey posts the form through
 * OpenHttpConnectionForStoringEncKey and turns the JSON reply into a result string, which is kept
 * for getResult. onPostExecute passes the params[1] string unchanged to the
 * StoreEncKeyTaskInterface callback, which setActivity can replace.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class StoreEncKeyTask extends AsyncTask<String, Void, Void> {

    /**
     * Holds "SUCCESS", the server's "desc" text, "Server not responding" or "No internet
     * Connection", and is null until doInBackground has run.
     */
    private String result;
    Context myCon;
    StoreEncKeyTaskInterface activity;
    /**
     * The second execute argument, returned unchanged to the callback.
     */
    String isMultiple;

    public StoreEncKeyTask(Context myCon, StoreEncKeyTaskInterface activity) {
        this.myCon = myCon;
        this.activity = activity;
    }

    private String storeEncryptionKey(String encKey) {

        InputStream in = null;
        ByteArrayOutputStream bout = null;

        String strUsername = "", strPassword = "";
        SharedPreferences settings = myCon.getSharedPreferences(
                "IDriveSyncPrefFile", 0);
        strUsername = settings.getString("username", strUsername);

        strPassword = settings.getString("password", strPassword);

        // The URL is fixed here rather than built from the stored server name.
        String strURL = "https://www.storage-service.example/encryption/store";

        String strResult = null;

        try {

            in = OpenHttpConnectionForStoringEncKey(strURL, strUsername,
                    strPassword, encKey);

            bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) >= 0) {
                bout.write(buffer, 0, len);
            }
            byte[] data = bout.toByteArray();
            String strStatus = new String(data, HTTP.UTF_8);

            if (strStatus.trim().equals("")) {
                strResult = "Server not responding";
            } else {

                JSONObject jsonObject = new JSONObject(strStatus);

                // A reply of {"error":true,"desc":"X"} yields "X" and {"error":false} yields
                // "SUCCESS"; a missing "error" field or invalid JSON throws and ends up as "Server
                // not responding".
                boolean isError = jsonObject.getBoolean("error");
                if (isError)
                    strResult = jsonObject.getString("desc");
                else
                    strResult = "SUCCESS";
            }
        } catch (IOException e) {
            strResult = "No internet Connection";
        } catch (Exception e) {
            // JSON and other non-I/O failures are reported as a server problem, not a connectivity
            // one.
            strResult = "Server not responding";
        } finally {
            try {
                in.close();
                bout.close();
            } catch (Exception e_) {
            }
        }
        return strResult;

    }

    private InputStream OpenHttpConnectionForStoringEncKey(String strURL,
                                                           String username, String password, String enckey) throws IOException {

        HttpClient httpclient = HttpUtils.getNewHttpsClient();

        // Creating HTTP post
        HttpPost httppost = new HttpPost(strURL);

        try {

            // Adding data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("pvtkey", enckey));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();

            return entity.getContent();
        } catch (ClientProtocolException e) {

            throw new IOException("No internet Connection");
        } catch (IOException e) {

            throw new IOException("No internet Connection");
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        // Needs two arguments, because a single argument makes this index throw.
        isMultiple = params[1];

        setResult(storeEncryptionKey(params[0]));
        return null;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // With no callback set, the outcome can only be read through getResult.
        if (activity != null) {
            activity.onStoreEncKeyTaskCompleted(isMultiple);
        }
    }

    /**
     * Swaps in a new callback, for example after the activity is re-created; if the task has
     * already finished, the new callback is not called.
     */
    void setActivity(StoreEncKeyTaskInterface activity) {
        this.activity = activity;
    }

    public interface StoreEncKeyTaskInterface {
        void onStoreEncKeyTaskCompleted(String isMultiple);
    }
}
