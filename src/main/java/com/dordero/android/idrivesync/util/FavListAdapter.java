/*
 * Renders the favourites list from a cursor of synced files and folders, one row per cursor
 * position. getView builds each row itself rather than going through newView and bindView. A row
 * shows a name; a file row also shows a size, a second line holding a date or download progress, a
 * favourite and download badge, and either a type icon or a server thumbnail. The hosting
 * FavListing activity is asked for live progress and status by full path, so rows follow downloads
 * each time the list is redrawn. The server address and login stored in shared preferences feed
 * the thumbnail URL.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.FavListing;
import com.dordero.android.idrivesync.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FavListAdapter extends CursorAdapter{
    LayoutInflater layoutInflater;
	Context myCon;
	SharedPreferences settings;
	FavListing favListActivity;

	/**
	 * The context must be a FavListing activity, since it is cast to one here and later asked for
	 * download progress; any other context makes this constructor throw ClassCastException.
	 */
	public FavListAdapter(Context context, Cursor c){
		super(context, c);
		myCon = context;
		settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		layoutInflater = ( LayoutInflater )
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		favListActivity = (FavListing)context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return null;
	};

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// CursorAdapter.getItem moves the shared cursor to this position and returns it, so every
		// column read below belongs to this row; all of them are read as strings, flags and sizes
		// included.
		Cursor cursor = (Cursor)this.getItem(position);
        int columnIndex = cursor.getColumnIndex("filetype");
        final String resType = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("filename");
        final String resName = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("contentlength");
        final String size = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("lastmodifieddate");
        final String lmd = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("hasthumbnail");
        final String thumb = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("isFav");
        final String isFav = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("referencefolder");
        final String path = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("status");
        final String downloadStatus = cursor.getString(columnIndex);
        columnIndex = cursor.getColumnIndex("isworkspace");
        final String isworkspace = cursor.getString(columnIndex);
        // Joins folder and name with exactly one slash: "/Photos" and "a.jpg" give
        // "/Photos/a.jpg", while "/" and "a.jpg" give "/a.jpg". This full path is the key for the
        // activity's progress lookups and for the thumbnail request.
        String fullPath="";
        if(path.endsWith("/")){
            fullPath = path+resName;
        }else{
            fullPath = path+"/"+resName;
        }

		final ViewHolder holder;

		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.listitemforfav, null);
			holder = new ViewHolder();
            holder.webimage = (WebImageView)convertView.findViewById(R.id.id_webImageView);
			holder.imgbt = (ImageView) convertView.findViewById(R.id.id_listimage);
			holder.filnameView = (TextView) convertView.findViewById(R.id.listdata);
			holder.filesizeView = (TextView) convertView.findViewById(R.id.size);
			holder.lmdView = (TextView) convertView.findViewById(R.id.lmd);
			holder.fav = (ImageView) convertView.findViewById(R.id.id_fav);
			// Keeps the layout's original badge drawable once per inflated row, so a recycled row
			// that last showed a tick or failure icon can be put back to it.
			holder.favIcon = holder.fav.getDrawable();
			holder.cross = (RelativeLayout) convertView.findViewById(R.id.id_crossImage);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every visibility is reset here to a folder-style default before
		// this row's data switches the file parts back on.
		convertView.setContentDescription(fullPath);
		holder.webimage.setVisibility(View.INVISIBLE);
		holder.imgbt.setVisibility(View.VISIBLE);
		holder.cross.setVisibility(View.VISIBLE);
		holder.filesizeView.setVisibility(View.GONE);
		holder.lmdView.setVisibility(View.GONE);
		
		// Only names under these four top-level folders pass through Utility.getModifiedName;
		// names anywhere else are shown as stored.
		if (path.startsWith("/Photos") || path.startsWith("/Documents") || path.startsWith("/Videos") || path.startsWith("/Music") ) {
			holder.filnameView.setText(Utility.getModifiedName(resName));
		}else{
			holder.filnameView.setText(resName);
		}

		if (isFav == null) {
			holder.fav.setVisibility(View.INVISIBLE);
		} else {
			holder.fav.setVisibility(View.VISIBLE);
		}
		// A filetype of "0" marks a folder, which keeps the folder icon and leaves size and date
		// hidden; any other value is treated as a file.
		if (resType.equals("0")) {
			holder.imgbt.setImageResource(R.drawable.folder_icon);
		} else {
			holder.filesizeView.setVisibility(View.VISIBLE);
			holder.lmdView.setVisibility(View.VISIBLE);
			holder.filesizeView.setText(Utility.getFileSizeForSettings(size));
			// Rows that are not favourites just show the modified date; favourite rows show their
			// download state instead.
			if (isFav == null) {
				holder.lmdView.setText(lmd);
			} else {
				String progress = favListActivity.getProgress((String) fullPath);
				// Restores the saved badge first, so a status without its own icon, such as "not
				// in queue", never keeps a stale icon from a recycled row.
				holder.fav.setImageDrawable(holder.favIcon);
				if(downloadStatus.equals("finished")) {
					holder.fav.setImageResource(R.drawable.tick_icon);
				}else if(!downloadStatus.equals("not in queue")) {
					if (downloadStatus.equals("failed")) {
						holder.fav.setImageResource(R.drawable.failed_icon);
					} else if (downloadStatus.equals("started")) {
						holder.fav.setImageResource(R.drawable.progress_icon);
					} else if (downloadStatus.equals("new")) {
						holder.fav.setImageResource(R.drawable.progress_icon);
					}
				}
				// Chooses the second line from the status. "finished" and "not in queue" show the
				// date. "new" asks the activity for the live status and shows, for example, "40%
				// downloaded" when it reports "started", or else a waiting message. "started"
				// shows the percentage until progress reads "100", then the date. Any other
				// status, such as "failed", shows the date.
				if(downloadStatus.equals("finished") || downloadStatus.equals("not in queue")) {
					holder.lmdView.setText(lmd);
				} else if (downloadStatus.equals("new")) {
					String status = favListActivity.getDownloadStatus((String) fullPath);
					if (status.equals("started")) {
						holder.lmdView.setText((String)progress+"% downloaded");
					} else {
						holder.lmdView.setText("Waiting to download...");
					}
				}else if(downloadStatus.equals("started")){
					if (!progress.equalsIgnoreCase("100")) {
						holder.lmdView.setText((String) progress+ "% downloaded");
					} else {
						holder.lmdView.setText(lmd);
					}
				}else {
					holder.lmdView.setText(lmd);
				}
			}
			// Takes the text after the last dot, so "a.tar.gz" gives "gz", and a name with no dot
			// gives the whole name.
			String strExt = resName.substring(resName.lastIndexOf(".") + 1);
			if(thumb.equalsIgnoreCase("y")) {
			    String servername;
                String strUsername;
                String strPassword;
                // Workspace rows use the separate sub-server address and login kept in
                // preferences; only the exact value "no" selects the main account.
                if(isworkspace.equals("no")) {
                    servername = settings.getString("servername", "");
                    strUsername = settings.getString("username", "");
                    strPassword = settings.getString("password", "");
                }else{
                    servername = settings.getString("subserveraddress", "");
                    strUsername = settings.getString("subusername", "");
                    strPassword = settings.getString("subpassword", "");
                }
                // The stored private key goes through Utility.getDecryptedPvtKey only when one is
                // present, and the pvtkey parameter is added only when the result is non-empty.
                String encKey = settings.getString("encpassword", "");
                if(encKey != null && !(encKey.equals(""))){
                    encKey =Utility.getDecryptedPvtKey(myCon, encKey);
                }
			    // The image id hashes folder, name and modified date together, so the thumbnail
			    // URL, and with it the cache key, changes whenever the file's date changes.
			    String imageid =MD5.md5(path+resName+lmd);
			    String text = "";
			    try {
			        String pvtStr ="";
			        if (!TextUtils.isEmpty(encKey)) {
			            pvtStr ="&pvtkey="+URLEncoder.encode(encKey, "UTF-8");
			        }
                    text = "https://"+servername+"/evs/getThumbnail?uid="+URLEncoder.encode(strUsername, "UTF-8")+"&pwd="+URLEncoder.encode(strPassword, "UTF-8")+pvtStr+"&p="+URLEncoder.encode(fullPath, "UTF-8")+"&thumbnail_type=T"+"&imageid="+imageid+"&mobile=yes&workspace="+isworkspace;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                holder.webimage.setImageUrl(text);
                holder.webimage.setNoImageDrawable(R.drawable.default_image);
                // The full URL doubles as the cache key. A hit decodes the stored bytes straight
                // into a bitmap, while a miss or an absent cache lets the view fetch the image
                // itself.
                com.github.droidfu.cachefu.ImageCache cache =ImageLoader.getImageCache();
                if (cache == null) {
                    holder.webimage.loadImage();
                } else {
                        boolean cached =cache.containsKey(text);
                        if(cached) {
                            byte[] data = cache.get(text);
                            Bitmap bm =BitmapFactory.decodeByteArray(data, 0, data.length);
                            holder.webimage.setImageBitmap(bm);
                        } else {
                            holder.webimage.loadImage();
                        }
                }
                // Swaps the generic icon for the thumbnail view, reversing the defaults set
                // earlier for this row.
                holder.webimage.setVisibility(View.VISIBLE);
                holder.imgbt.setVisibility(View.INVISIBLE);
			} else {
				holder.imgbt.setImageResource(Utility.getDrawableID(strExt));
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation and is stored as the row's tag, so recycled
	 * rows skip the findViewById lookups.
	 */
	private static class ViewHolder {

		ImageView imgbt;
		ImageView fav;
		Drawable favIcon;
		RelativeLayout cross;
		TextView filesizeView;
		TextView filnameView;
		TextView lmdView;
        WebImageView webimage;
	}
}
