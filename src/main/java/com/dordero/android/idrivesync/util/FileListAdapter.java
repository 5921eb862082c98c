/*
 * Turns rows of a file-listing cursor into list-item views. It does this by overriding getView
 * instead of using CursorAdapter's newView and bindView. For each position, getView reads the
 * row's columns and builds the full path from referencefolder and filename. It reuses views
 * through a ViewHolder tag, then chooses the icon or thumbnail, the size and date or download
 * text, and whether checkboxes or the quick action show. When the context is a MyFilesListing, it
 * also asks that screen for download progress and status.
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
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.MyFilesListing;
import com.dordero.android.idrivesync.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FileListAdapter extends CursorAdapter {
    
    /**
     * Keys are full paths. A present key makes that row show checked in edit mode. It is public so
     * the owning screen can fill or clear it; the values are not read here.
     */
    public HashMap<String, String> checkBoxMap;

    SharedPreferences settings;

    Context myCon;

    /**
     * Set to true only when the context is a MyFilesListing. Otherwise fileListActivity stays
     * null, both row controls are hidden and no progress is queried.
     */
    boolean isFromListing = false;

    MyFilesListing fileListActivity;
    
    LayoutInflater layoutInflater;

    /**
     * NON_EDIT_MODE shows the quick-action icon; any other value shows checkboxes instead.
     */
    private int mode = Constants.NON_EDIT_MODE;
        
    public FileListAdapter(Context context, Cursor c) {
        super(context, c);
        this.myCon = context;
        checkBoxMap = new HashMap<String, String>();
        settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
          layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(context instanceof MyFilesListing)
            {
                fileListActivity = (MyFilesListing)context;
                isFromListing = true;
            }
            
    }

    /**
     * Left empty because getView below does its own inflating and binding, so CursorAdapter's
     * default path through these methods is never taken.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    public void setMode(int MODE) {
        this.mode = MODE;
    }

    public int getMode() {
        return this.mode;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final ViewHolder holder;
        // CursorAdapter.getItem moves the shared cursor to position i and returns it. All the
        // reads below therefore come from that row.
        Cursor item = (Cursor) this.getItem(i);
        // Every column below must exist in the cursor, since getColumnIndex returns -1 for a
        // missing column and getString would then fail.
        int mIndex = item.getColumnIndex("filetype");
        String resType = item.getString(mIndex);
        mIndex = item.getColumnIndex("filename");
        String resName = item.getString(mIndex);    
        mIndex = item.getColumnIndex("contentlength");
        String size = item.getString(mIndex);
        mIndex = item.getColumnIndex("lastmodifieddate");
        String lmd = item.getString(mIndex);
        mIndex = item.getColumnIndex("hasthumbnail");
        String thumb = item.getString(mIndex);
        mIndex = item.getColumnIndex("isFav");
        String isFav = item.getString(mIndex);
        mIndex = item.getColumnIndex("referencefolder");
        String path = item.getString(mIndex);
        mIndex = item.getColumnIndex("status");
        String downloadStatus = item.getString(mIndex);
        mIndex = item.getColumnIndex("shared");
        String share = item.getString(mIndex);
        mIndex = item.getColumnIndex("isworkspace");
        String strisworkspace = item.getString(mIndex);
        String fullPath;
        
        // Avoids a doubled slash: "/Photos/" and "/Photos" with "a.jpg" both give "/Photos/a.jpg".
        if (path.endsWith("/"))
            fullPath = path + resName;
        else
            fullPath = path + "/" + resName;
        
         // Inflates and looks up child views only for a new row. Recycled rows get their cached
         // holder back from the tag.
         if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem, null);
            holder = new ViewHolder();
            holder.webimage = (WebImageView) convertView.findViewById(R.id.id_webImageView);
            holder.imgbt = (ImageView) convertView.findViewById(R.id.id_listimage);
            holder.filnameView = (TextView) convertView.findViewById(R.id.listdata);
            holder.filesizeView = (TextView) convertView.findViewById(R.id.size);
            holder.lmdView = (TextView) convertView.findViewById(R.id.lmd);
            holder.fav = (ImageView) convertView.findViewById(R.id.id_fav);
            holder.imageViewstoke = (ImageView) convertView.findViewById(R.id.id_cel_strock);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.id_checkBox);
            holder.quickAction = (ImageView) convertView.findViewById(R.id.id_quickAction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         
         if (Utility.isTabletDevice(fileListActivity)) {
             convertView.setBackgroundResource(R.drawable.tablet_item_bg);
         } else {
             convertView.setBackgroundResource(R.drawable.listitembackground);
         }
         // The row carries its full path, and the quick-action icon carries its position as text,
         // both as content descriptions.
         convertView.setContentDescription(fullPath);
         holder.quickAction.setContentDescription(i+"");
         // Recycled views keep the previous row's visibility, so these are reset first. Each
         // branch below then shows only what it needs.
         holder.webimage.setVisibility(View.GONE);
         holder.imgbt.setVisibility(View.VISIBLE);
         holder.filesizeView.setVisibility(View.GONE);
         holder.lmdView.setVisibility(View.GONE);
         holder.imageViewstoke.setVisibility(View.GONE);
         
            if (this.mode == Constants.NON_EDIT_MODE) {
                holder.checkbox.setVisibility(View.INVISIBLE);
                holder.quickAction.setVisibility(View.VISIBLE);
            } else {
                // The "/Out of Box" folder never gets a checkbox, even in edit mode.
                if (fullPath.equals("/Out of Box")) {
                    holder.checkbox.setVisibility(View.INVISIBLE);
                } else {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    // The checked state is set in both directions, because a recycled checkbox
                    // would otherwise keep the old row's tick.
                    if (checkBoxMap.containsKey(fullPath)) {
                        holder.checkbox.setChecked(true);
                    } else {
                        holder.checkbox.setChecked(false);
                    }
                }
                holder.quickAction.setVisibility(View.INVISIBLE);
            }
            // Outside the listing screen, both controls are GONE whatever the mode is.
            if (!isFromListing) {
                holder.quickAction.setVisibility(View.GONE);
                holder.checkbox.setVisibility(View.GONE);
            }
        

            // Names under these four top-level folders are shown through Utility.getModifiedName;
            // all others are shown unchanged.
            if (path.startsWith("/Photos")
                    || path.startsWith("/Documents")
                    || path.startsWith("/Videos")
                    || path.startsWith("/Music")) {

                holder.filnameView.setText(Utility.getModifiedName(resName));
            } else {
                holder.filnameView.setText(resName);
            }
            // A non-null isFav marks a favourite. It shows the star and also decides below whether
            // download state replaces the date.
            if (isFav == null) {
                holder.fav.setVisibility(View.INVISIBLE);

            } else {
                holder.fav.setVisibility(View.VISIBLE);
            }
            // A filetype of "0" is a folder; any other value takes the file branch with size, date
            // and icon.
            if (resType.equals("0")) {
                if (fullPath.equals("/Out of Box")) {
                    holder.imgbt.setImageResource(R.drawable.outofboxfolder);
                    holder.lmdView.setText(R.string.outofbox);
                    holder.lmdView.setVisibility(View.VISIBLE);
                    if (Utility.isTabletDevice(fileListActivity)) {
                        convertView.setBackgroundResource(R.drawable.tablet_outofbox_bg);
                    } else {
                        convertView.setBackgroundResource(R.drawable.myphonebackup_bg);
                    }

                    holder.quickAction.setVisibility(View.INVISIBLE);
                    // The stroke under Out of Box only shows when the list has more than one row.
                    if (getCount() > 1) {
                        holder.imageViewstoke.setVisibility(View.VISIBLE);
                    }
                } else if (fullPath.equals("/Out of Box/Mobile Uploads")) {
                    holder.imgbt.setImageResource(R.drawable.mobileupload);
                } else if (share.equalsIgnoreCase("B") || share.equalsIgnoreCase("W")) {
                    holder.imgbt.setImageResource(R.drawable.wp_icon);
                } else {
                    holder.imgbt.setImageResource(R.drawable.folder_icon);
                }
            } else {
                holder.filesizeView.setVisibility(View.VISIBLE);
                holder.lmdView.setVisibility(View.VISIBLE);
                holder.filesizeView.setText(Utility.getFileSizeForSettings(size));
                if (isFav == null) {
                    holder.lmdView.setText(lmd);
                } else {
                    if (isFromListing) {
                        // For example, if progress is "100" the date shows. If status is "new" and
                        // the screen reports "started" at "40", the row shows "40% downloaded". If
                        // status is "new" and the download has not started, it shows "Waiting to
                        // download...".
                        String progress = fileListActivity.getProgress(fullPath);
                        if (progress.equalsIgnoreCase("100")) {
                            holder.lmdView.setText(lmd);
                        } else {                            
                            if (downloadStatus.equals("finished") ||downloadStatus.equals("not in queue") ) {
                                holder.lmdView.setText(lmd);
                            } else if (downloadStatus.equals("new")) {
                                String status = fileListActivity.getDownloadStatus(fullPath);
                                if (status.equals("started")) {
                                     holder.lmdView.setText(progress + "% downloaded");
                                } else {
                                    holder.lmdView.setText("Waiting to download...");
                                }
                            } else if (downloadStatus.equals("started")) {
                                holder.lmdView.setText(progress + "% downloaded");
                            } else {
                                holder.lmdView.setText(lmd);
                            }
                        }
                    } else {
                        holder.lmdView.setText(lmd);
                    }
                }
                // Takes the text after the last dot. A name with no dot gives lastIndexOf -1, so
                // the whole name becomes the extension.
                String strExt = resName.substring(resName.lastIndexOf(".") + 1);
                if (thumb.equalsIgnoreCase("y")) {
                    String servername, strUsername, strPassword;
                    // isworkspace "no" uses the main account settings; any other value uses the
                    // sub-account server and credentials.
                    if (strisworkspace.equalsIgnoreCase("no")) {
                        servername = settings.getString("servername", "");
                        strUsername = settings.getString("username", "");
                        strPassword = settings.getString("password", "");
                    } else {
                        servername = settings.getString("subserveraddress", "");
                        strUsername = settings.getString("subusername", "");
                        strPassword = settings.getString("subpassword", "");
                    }
                    // The stored key is decrypted via Utility before use. An empty key leaves
                    // pvtkey out of the URL.
                    String encKey = settings.getString("encpassword","");
                    if (encKey != null && !encKey.equals("")) {
                        encKey = Utility.getDecryptedPvtKey(myCon, encKey);
                    }              
                    String url = "";
                    String imageid = null;
                    // The MD5 of path, name and date goes into the URL, so a changed modification
                    // date yields a new URL and hence a new cache key.
                    imageid = MD5.md5(path + resName + lmd);
                    try {
                        String pvtStr = "";
                        if (!TextUtils.isEmpty(encKey)) {
                            pvtStr = "&pvtkey=" + URLEncoder.encode(encKey, "UTF-8");
                        }
                        // All user values are URL-encoded as UTF-8. Since Java always supports
                        // UTF-8, the catch below is not expected to run; if it did, url would stay
                        // "".
                        url = "https://" + servername + "/evs/getThumbnail"
                                + "?uid=" + URLEncoder.encode(strUsername, "UTF-8")
                                + "&pwd=" + URLEncoder.encode(strPassword, "UTF-8") + pvtStr + "&p="
                                + URLEncoder.encode(fullPath, "UTF-8") + "&thumbnail_type=T"
                                + "&imageid=" + imageid + "&mobile=yes&workspace=" + strisworkspace;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    holder.webimage.setImageUrl(url);
                    holder.webimage.setNoImageDrawable(R.drawable.default_image);
                    // Show the cached thumbnail if there is one, otherwise load it
                    ImageCache imageCache = ImageLoader.getImageCache();
                    if (imageCache == null) {
                        holder.webimage.loadImage();
                    } else {
                        boolean containsKey = imageCache.containsKey(url);
                        if (containsKey) {
                            byte[] imageData = imageCache.get(url);
                            holder.webimage.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                        } else {
                            holder.webimage.loadImage();
                        }
                    }
                    // The generic icon is made INVISIBLE rather than GONE, so it keeps its layout
                    // space beneath the thumbnail.
                    holder.webimage.setVisibility(View.VISIBLE);
                    holder.imgbt.setVisibility(View.INVISIBLE);
                } else {
                    // Without a thumbnail, the icon is chosen from the file extension through
                    // Utility.getDrawableID.
                    holder.imgbt.setImageResource(Utility.getDrawableID(strExt));
                }
            }
        
        return convertView;
    }
    /**
     * Caches one row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView imgbt;

        ImageView imageViewstoke;

        ImageView fav;

        ImageView quickAction;

        TextView filnameView;

        TextView lmdView;

        TextView filesizeView;

        CheckBox checkbox;

        WebImageView webimage;
    }
    
}
