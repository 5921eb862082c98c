/*
 * Shows a list of FAQ entries fetched from a server and opens the chosen entry's link in
 * MyWebView. onCreate picks a phone or tablet FAQ URL, binds an empty list to the adapter and
 * starts HelpTask. HelpTask shows progress dialog 0, downloads and parses the XML on a background
 * thread through getFaqList, then calls back onHelpTaskCompleted. On success the rows are copied
 * into the adapter on the UI thread; on any other result a toast is shown and the activity
 * finishes. Each row is a two-element list: index 0 is displayed and index 1 is the link passed to
 * the web view.
 */
package com.dordero.android.idrivesync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class MyHelpActivity extends IDriveSyncActivity {

    private OrderAdapter m_adapter;
    /**
     * Starts as the list the adapter wraps, but onHelpTaskCompleted points it at the task's list,
     * so rows reach the screen only through the adapter.
     */
    private ArrayList<ArrayList<Object>> m_orders = null;
    private ListView lv = null;
    private HelpTask helpTask;
    private String strURL;
    private Display display;
    private int width;
    private ProgressDialog progressDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	System.gc();
    	super.onCreate(savedInstanceState, getClass().getName());
    	display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // In landscape the display's height is taken, so width holds the screen's short side, its
        // portrait width.
        if (getApplicationContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		 width=display.getHeight();
    	} else {
    		 width=display.getWidth();
    	}
        
       
        // The tablet FAQ variant is chosen only on API level 11 and above; older devices always
        // get the phone URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if(Utility.isTabletDevice(MyHelpActivity.this))
        		this.strURL="https://www.filesync.example/apps/faq?device=android_tablet";
        	else
        		this.strURL="https://www.filesync.example/apps/faq?device=android_phone";
        }else
        	this.strURL="https://www.filesync.example/apps/faq?device=android_phone";
        
    	// requestWindowFeature must run before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	m_orders = new ArrayList<ArrayList<Object>>();
        setContentView(R.layout.help);
        // The adapter wraps m_orders while it is still empty; fetched rows are added to it later.
        this.m_adapter = new OrderAdapter(this,R.layout.helpdata,m_orders);	
        this.lv = (ListView) findViewById(R.id.mylist);
		this.lv.setItemsCanFocus(false);
		this.lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.lv.setAdapter(this.m_adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			    ArrayList<Object> listData = m_orders.get(position);
				// Index 1 of the tapped row is its link; the visible text is index 0.
				goToWebView(listData.get(1).toString());  
			}
		});
        this.helpTask = new HelpTask(this);
        helpTask.execute();
    }
    
    /**
     * Dialog 0 is the progress dialog shown by HelpTask.onPreExecute and removed with
     * removeDialog(0) when the task reports back. Back can cancel it, but a tap outside cannot.
     */
    protected Dialog onCreateDialog(int id) {
	     Dialog dialog;
	     switch(id) {
	    	 case 0:
	    		 progressDialog = new ProgressDialog(this);	
	    		 progressDialog.setCancelable(true);
	    		 progressDialog.setCanceledOnTouchOutside(false);
	    		 progressDialog.setMessage("Loading...");
	    		 dialog=progressDialog;
	    		 break;
	    
	    	 default:	
	    		 dialog=super.onCreateDialog(id);
	    		 break;
	     }
	     return dialog;
   }
    
    private void goToWebView(String link) {
		Intent web= new Intent(MyHelpActivity.this,MyWebView.class);
		web.putExtra("link",link);
		startActivity(web);
	}

	//FAQ Extract
	private String getFaqList(ArrayList<ArrayList<Object>> faqList){	
		// Runs on HelpTask's background thread, fills faqList, and returns SUCCESS, Server not
		// responding, No internet Connection or Operation failed. Try again.
		String strStatus="";
		InputStream in=null;
		ByteArrayOutputStream bout=null;
		String strRequest="";
		ArrayList<Object> listData=null;
		XMLParser xmlParser=null;
		   try{
			   in = OpenHttpConnectionForFaq(this.strURL);
		       bout = new ByteArrayOutputStream();
		       byte[] buffer = new byte[8192];
               int len = 0;
               // read returns -1 only at end of stream, so the whole body is buffered in 8 KB
               // chunks before parsing.
               while ((len = in.read(buffer)) >= 0) {
                       bout.write(buffer, 0, len);
               }
               byte[] data = bout.toByteArray();
               // Decoded with the platform default charset.
               strRequest=new String(data);
               // A body that is empty or only whitespace becomes Server not responding and is not
               // parsed.
               if(strRequest.trim().equals("")){
   				   strStatus="Server not responding";
   			   }else{
   				   xmlParser = new XMLParser(15);
   				   xmlParser.parseDocument(strRequest);
		   		   ArrayList<Object> listLoginData = xmlParser.getTotalList();	
		   		  
  				   for(int i=0;i<listLoginData.size();i++){
  					   Hashtable<String, String> tmpTableData =(Hashtable<String, String>)listLoginData.get(i);
  					   Enumeration<String> enumKey = tmpTableData.keys();
  					   while(enumKey.hasMoreElements()) {
  				    	  
						   // Each key/value pair becomes a two-element row: the key at index 0,
						   // shown as the question, and the value at index 1, used as the link.
						   listData=new ArrayList<Object>();
  				    	  
						   String strkey=enumKey.nextElement();
					  	   String strValue=tmpTableData.get(strkey);
					  	   
					  	  listData.add(0, strkey);
						  listData.add(1, strValue);
  				       }
  					   // Inserting at position i keeps rows in the parser's order.
  					   faqList.add(i, listData);
  				   }
	   		   
		   		   strStatus="SUCCESS";
               }
		   }catch(IOException e){
			   System.out.println("Exception:"+e);
			   // OpenHttpConnectionForFaq rethrows every transport error as IOException, so
			   // network failures end up here.
			   strStatus="No internet Connection";
			   
		   }catch(Exception e){
			   System.out.println("Exception:"+e);
			   strStatus="Operation failed."+"Try again.";
		   }finally{
			   // Any exception while closing is ignored, so the status set above is returned
			   // unchanged.
			   try{
				   in.close();
				   bout.close();
			   }catch(Exception e){
				   
			   }
			   
		   }
       return strStatus;
	}
	
		//UIthread Handler
	public void onHelpTaskCompleted() {
       
		// Called on the UI thread from onPostExecute, or from setActivity when a finished task is
		// attached again.
		String result = helpTask.getResult();
		// Only SUCCESS keeps the screen open. Every other result removes the progress dialog,
		// picks a toast by matching the text, and finishes the activity.
		if(result.equalsIgnoreCase("SUCCESS")){
			m_orders = helpTask.faqList;
			runOnUiThread(returnRes);
		}else{
			removeDialog(0);
			if(result.toLowerCase().indexOf("invalid username or password")!=-1||result.equalsIgnoreCase("INVALID PASSWORD")){
				// Both account-related matches call Utility.deleteAlldata before the toast.
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();

	        }else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
	  	    	Utility.deleteAlldata(getApplicationContext());
	  	    	Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
	  	    }else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE")!=-1){
	  	    	Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();	
	  	    }else{
	  	    	// Any other status, such as those from getFaqList, is shown as it stands.
	  	    	Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();	
	  	     }
			finish();
		}
	}

	/**
	 * The adapter still wraps the list from onCreate, not m_orders, so each fetched row is copied
	 * in with add, which also refreshes the list view.
	 */
	private Runnable returnRes = new Runnable() {

        public void run() {
            if(m_orders != null){
				if(m_orders.size() > 0){				
					m_adapter.notifyDataSetChanged();
					for(int i=0;i<m_orders.size();i++)
					m_adapter.add(m_orders.get(i));
				}
			} 
            // The dialog is removed whether or not any rows arrived.
            removeDialog(0);
            m_adapter.notifyDataSetChanged();
		}
    };
	
	//Server Connect Method
	private InputStream OpenHttpConnectionForFaq(String strURL)throws IOException{
	       // Sends a POST with no body and returns the response body stream unread; the caller
	       // must read and close it.
	       InputStream in = null;
	 	   HttpClient httpclient=null;
	 	   httpclient=HttpUtils.getNewHttpsClient();
	 	   HttpPost httppost = new HttpPost(strURL); 	
	 	   try{
	       
	           HttpResponse response = httpclient.execute(httppost);
	           			
	 		   HttpEntity entity = response.getEntity();
	 		   in =  entity.getContent();
	         
	       }catch(ClientProtocolException e){
	    	   // Protocol and I/O failures are both reported as No internet Connection, so
	    	   // getFaqList shows a single message for them.
	    	   throw new IOException("No internet Connection");
	       } catch (IOException e) {
	    	   throw new IOException("No internet Connection");
	       }	     	  
	     return in; 
	   }
	
	
	// Adapter class
	private class OrderAdapter extends ArrayAdapter<ArrayList<Object>> implements Filterable{

		/**
		 * The same list the superclass holds, read directly in getView.
		 */
		private ArrayList<ArrayList<Object>> items;

		public OrderAdapter(Context context,int textViewResourceId, ArrayList<ArrayList<Object>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused; a new helpdata row is inflated only when convertView
			// is null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.helpdata, null);
			}
			
			ArrayList<Object> tmpList = items.get(position);
			if (items != null && items.size()>0) {
					TextView tQuestion=(TextView) v.findViewById(R.id.faqname);
					// The row text is the key at index 0.
					tQuestion.setText(tmpList.get(0).toString());
				}
			return v;
		}	
	}	 

	/**
	 * Keeps its own faqList and result, which the activity reads only after completion. completed
	 * and setActivity let a task that finished while detached report once an activity is attached.
	 */
	private class HelpTask extends AsyncTask<String, Void, Void>{
		private MyHelpActivity activity;
		private String strResult="";
		public ArrayList<ArrayList<Object>> faqList;
    	private boolean completed;
		private HelpTask(final MyHelpActivity activity){
    		this.faqList=new ArrayList<ArrayList<Object>>();
    		this.activity=activity;
    	}
    	
    	public String getResult(){
    		return this.strResult;
    	}
    	
    	protected void onPreExecute() {
    		activity.showDialog(0);
    	}
    	@Override
		protected Void doInBackground(String... urls) {
			strResult=getFaqList(faqList);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			this.completed = true;
			notifyActivityTaskCompleted();
		}
		
		private void setActivity(final MyHelpActivity activity) {
			this.activity = activity;
			if (this.completed) {
				notifyActivityTaskCompleted();
			}
		}

		/**
		 * With no activity attached, for example after Back was pressed, the completion is
		 * dropped.
		 */
		private void notifyActivityTaskCompleted() {
			if (null != this.activity) {
					activity.onHelpTaskCompleted();
				}
			}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {                  
            case KeyEvent.KEYCODE_BACK: {  
            	// Back cancels the download and detaches the activity, so onHelpTaskCompleted does
            	// not run after leaving. The key is still passed on, so the activity closes as
            	// usual.
            	if(helpTask!=null){
        			helpTask.cancel(true);
        			helpTask.setActivity(null);
            	}
            	break;
        	}
        }
        return super.onKeyDown(keyCode, event);  
    }  
}
