/*
 * Shows the rows of the search-result join for MySearchListing, doing all binding in getView
 * instead of newView and bindView. For each row it reads the file columns, builds the full remote
 * path and chooses a folder label to display. It then branches on filetype: "0" folders get an
 * icon chosen by path or shared flag, and "1" files get a size and a date or download progress
 * taken from the hosting activity. Files also get either a server thumbnail or an icon based on
 * the extension. Thumbnail URLs carry the credentials for the row's workspace flag, and bytes
 * already in droidfu's ImageCache are decoded directly.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.MySearchListing;
import com.dordero.android.idrivesync.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchListAdapter extends CursorAdapter
{		
	MySearchListing activity;
	Context mycon;
	LayoutInflater vi;
	/**
	 * Read while building thumbnail URLs, for the server name, credentials and encryption key.
	 */
	SharedPreferences settings ;

	public SearchListAdapter(Context context, Cursor c) {
		super(context, c);

		vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings  = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		// The context must be a MySearchListing, because the progress and download status of
		// favorites come from it.
		activity = ((MySearchListing)context);
		mycon=context;
	}


	/**
	 * Holds the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgbt,quickAction,fav;
		TextView tt,tt1,tt2,tt3;
		WebImageView webimage;
	}

	/**
	 * Left empty because the getView override below replaces CursorAdapter's default getView,
	 * which is what calls newView and bindView.
	 */
	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		return null;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = vi.inflate(R.layout.searchlistdata, null);
			holder = new ViewHolder();
			holder.tt = (TextView) convertView.findViewById(R.id.filefoldername);
			holder.tt1 = (TextView) convertView.findViewById(R.id.filefoldersize);
			holder.tt2 = (TextView) convertView.findViewById(R.id.filefoldermoddate);
			holder.tt3 = (TextView) convertView.findViewById(R.id.filefolderpath);
			holder.imgbt = (ImageView) convertView.findViewById(R.id.id_imagefilesfolders);
			holder.webimage = (WebImageView) convertView.findViewById(R.id.id_webImageView);
			holder.fav = (ImageView) convertView.findViewById(R.id.id_fav);
			holder.quickAction = (ImageView) convertView.findViewById(R.id.id_quickAction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stores the row index on the quick-action view so it can be read back from that view.
		holder.quickAction.setContentDescription(position+"");
		holder.quickAction.setVisibility(View.VISIBLE);
		// getItem moves the adapter's cursor to this position and returns it, so the column reads
		// below refer to this row.
		Cursor cursor=(Cursor)getItem(position);

		int columnIndex=cursor.getColumnIndex("filename");
		String filename = cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("contentlength");
		String size= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("referencefolder");
		String path= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("lastmodifieddate");
		String lmd= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("filetype");
		String type= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("hasthumbnail");
		String thumb= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("isFav");
		String isFav=cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("status");
		String downloadStatus=cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("shared");
		String share= cursor.getString(columnIndex);
		columnIndex=cursor.getColumnIndex("isworkspace");
		String isworkspace= cursor.getString(columnIndex);


		String fullPath;
		// For example, folder "/Docs" with "a.jpg" gives "/Docs/a.jpg", and root "/" gives
		// "/a.jpg".
		if(path.endsWith("/")){
			fullPath = path + filename;
		}
		else{
			fullPath = path + "/" + filename;
		}

		convertView.setContentDescription(fullPath);


		// Recycled rows may still show these views, so all three are hidden before the branches
		// below reveal the right one.
		holder.webimage.setVisibility(View.GONE);
		holder.imgbt.setVisibility(View.GONE);
		holder.fav.setVisibility(View.GONE);

		// Keeps the unmodified folder for the thumbnail id, since path may be rewritten for
		// display below.
		String filepath=path;
		// Only root rows are relabelled. A workspace root shows "/" plus the stored sub-account
		// root folder name, and the main account's root shows "Home".
		if(path.equalsIgnoreCase("/"))
		{
			if(isworkspace.equalsIgnoreCase("yes"))
			{
				SharedPreferences prefSettings= mycon.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
				String subacct_name=prefSettings.getString("subrootfoldername", "");
				if(path.equals("/"))
					path=path+subacct_name;
				else
					path="/"+subacct_name+path;

			}
			else
			{
				path="Home";
			}
		}

		if(lmd==null)
			lmd="";

		String tempFileName = filename;

		String tempPath = path;

		// Gives the display path a trailing slash unless it is "Home", so "/Docs" is shown as
		// "/Docs/".
		if(!tempPath.equals("Home"))
		{
			if(!tempPath.endsWith("/"))
				tempPath=tempPath+"/";
		}


		// Folders show no size or date line. "/Out of Box" is the exception: it shows a fixed
		// subtitle and hides its quick-action button.
		if(type.equals("0"))
		{
			holder.tt.setText(tempFileName);
			holder.tt3.setText(tempPath);
			holder.tt1.setVisibility(View.GONE);
			holder.tt2.setVisibility(View.GONE);
			if(fullPath.equals("/Out of Box"))
			{
				holder.imgbt.setImageResource(R.drawable.outofboxfolder);
				holder.tt2.setText(R.string.outofbox);
				holder.tt2.setVisibility(View.VISIBLE);
				holder.quickAction.setVisibility(View.INVISIBLE);
			}
			else if(fullPath.equals("/Out of Box/Mobile Uploads"))
			{
				holder.imgbt.setImageResource(R.drawable.mobileupload);
			}
			else if(share.equalsIgnoreCase("B") || share.equalsIgnoreCase("W"))
			{
				holder.imgbt.setImageResource(R.drawable.wp_icon);
			}
			else
			{
				holder.imgbt.setImageResource(R.drawable.folder_icon);
			}
			holder.imgbt.setVisibility(View.VISIBLE);
		}
		else if(type.equals("1"))
		{	
			String actSize = Utility.getFileSizeForSettings(size);
			holder.tt1.setVisibility(View.VISIBLE);
			holder.tt2.setVisibility(View.VISIBLE);
			holder.tt.setText(tempFileName);
			holder.tt1.setText(actSize);
			holder.tt3.setText(tempPath);
			holder.tt2.setText(lmd);
			// A null isFav means the LEFT JOIN found no favorite row, so only the date is shown
			// and the favorite mark stays hidden.
			if(isFav==null)
			{
				holder.tt2.setText(lmd);
				holder.fav.setVisibility(View.INVISIBLE);
			}
			else 
			{
				// Item already exists in favorite

				holder.fav.setVisibility(View.VISIBLE);
				// Progress "100" shows the date. Otherwise status "new" shows "Waiting to
				// download..." unless the activity reports "started", and "started" shows for
				// example "42% downloaded". Every other status shows the date.
				String progress= activity.getProgress(fullPath);

				if(progress.equalsIgnoreCase("100"))
				{
					holder.tt2.setText(lmd);
				}
				else if(!downloadStatus.equals("finished") && !downloadStatus.equals("not in queue"))
				{
					if(downloadStatus.equals("new"))
					{
						String status=  activity.getDownloadStatus(fullPath);
						if(status.equals("started"))
						{
							holder.tt2.setText(progress+"% downloaded");
						}
						else
							holder.tt2.setText("Waiting to download...");
					}
					else if(downloadStatus.equals("started"))
						holder.tt2.setText(progress+"% downloaded");
					else
						holder.tt2.setText(lmd);
				}
				else
					holder.tt2.setText(lmd);
			}

			// Takes the text after the last dot. For a name without a dot, lastIndexOf gives -1,
			// so the whole name is used.
			String strExt = filename.substring(filename.lastIndexOf(".") + 1);

			if(thumb.equalsIgnoreCase("y")){

				String servername,strUsername,strPassword;
				// Only an exact "no" selects the main account; any other value selects the
				// sub-account keys.
				if(isworkspace.equals("no"))
				{
					servername = settings.getString("servername","");
					strUsername = settings.getString("username", "");
					strPassword = settings.getString("password", "");
				}
				else
				{
					servername = settings.getString("subserveraddress","");
					strUsername = settings.getString("subusername", "");
					strPassword = settings.getString("subpassword", "");
				}
				// drop the trailing slash so the image id matches the stored path
				if(filepath.length() > 1 && filepath.endsWith("/")) {
					filepath = filepath.substring(0, filepath.length() - 1);
				}
				String encKey = settings.getString("encpassword", "");
				if(encKey != null && !encKey.equals("")) {
					encKey= Utility.getDecryptedPvtKey(mycon, encKey);
				}

				// The image id is MD5.md5 of the folder (without its trailing slash), the file
				// name and the date string, for example "/Docs" + "a.jpg" + lmd.
				String imageid = MD5.md5(filepath+filename+lmd);
				String url = "";
				try {
					String pvtStr = "";
					if(!TextUtils.isEmpty(encKey)) {
						pvtStr = "&pvtkey=" + URLEncoder.encode(encKey, "UTF-8");
					}
					// Credentials, key and path are URL-encoded, while imageid and isworkspace are
					// appended as they are. The pvtkey parameter appears only when a key is
					// stored.
					url ="https://"+servername+"/evs/getThumbnail?uid="+
							URLEncoder.encode(strUsername, "UTF-8")+"&pwd="+URLEncoder.encode(strPassword, "UTF-8")+pvtStr+
							"&p="+URLEncoder.encode(fullPath, "UTF-8")+
							"&thumbnail_type=T"+
							"&imageid="+imageid+"&mobile=yes"+
							"&workspace="+isworkspace;
				} 
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}


				holder.webimage.setImageUrl(url);
				holder.webimage.setNoImageDrawable(R.drawable.default_image);
				// With no cache, or no cached entry for this URL, the view loads the image itself.
				// Cached bytes are decoded and shown immediately.
				ImageCache imageCache = ImageLoader.getImageCache();
				if(imageCache == null){
					holder.webimage.loadImage();
				}
				else{
					boolean containsKey = imageCache.containsKey(url);
					if(containsKey){
						byte[] imageData=imageCache.get(url);
						holder.webimage.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
					}
					else{
						holder.webimage.loadImage();
					}
				}
				holder.webimage.setVisibility(View.VISIBLE);
				holder.imgbt.setVisibility(View.GONE);

			}
			else
			{
				holder.imgbt.setVisibility(View.VISIBLE);
				holder.webimage.setVisibility(View.GONE);
				// A file without a thumbnail gets an icon chosen from its extension.
				holder.imgbt.setImageResource(Utility.getDrawableID(strExt));

			}
		}
		return convertView;
	}
}
