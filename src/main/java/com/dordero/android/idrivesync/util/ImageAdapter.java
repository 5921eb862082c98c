/*
 * Grid adapter that shows one thumbnail cell per URL, taken from a list shared by all instances.
 * getView reuses cells through a ViewHolder and marks video thumbnails with an icon. It paints
 * cached image bytes at once or starts a WebImageView load, sizes the image for phone or tablet,
 * and shows a selection checkbox only in edit mode. Callers set the list with setURLs, the mode
 * with setMode and the selected positions in checkBoxMap.
 */
package com.dordero.android.idrivesync.util;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.MyGallery;
import com.dordero.android.idrivesync.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {

	private MyGallery activity;
	private Display display;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so setURLs on any adapter replaces the list every adapter reads; the caller's list
	 * is held as is, not copied.
	 */
	private static ArrayList<String> URLS = new ArrayList<String>();
	/**
	 * In landscape the display height is taken instead of the width, so this is the portrait width
	 * in either orientation.
	 */
	private int width;
	private int mode;
	/**
	 * Keys are selected grid positions; getView checks only whether a key is present and ignores
	 * the Boolean value.
	 */
	public HashMap<Integer,Boolean> checkBoxMap; 
	@Override
	public int getCount() {
		return URLS != null ? URLS.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return URLS.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the URL's hash, so two equal URLs share an id.
		return URLS.get(position).hashCode();
	}
	
	
	/**
	 * Cuts the URL before its last "&thumbnail_type": "v/clip.mp4&thumbnail_type=s" gives
	 * "v/clip.mp4". Each URL must contain that marker, or substring receives -1 and throws.
	 */
	String getFileNameFromURL(String s) {
		return s.substring(0, s.lastIndexOf("&thumbnail_type"));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated once and its child views are cached in the tag; recycled cells
		// take them from the tag.
		if (convertView == null) {
			convertView=(RelativeLayout)layoutInflater.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.img = (WebImageView) convertView.findViewById(R.id.webImageView);
			
			holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
			holder.vdoIcon=(ImageView)convertView.findViewById(R.id.vdoIcon);
			convertView.setTag(holder);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		
		boolean thumbOfVideo = Utility.willThumbFormForVideo(getFileNameFromURL(URLS.get(position)));
		
		if(thumbOfVideo) {
			holder.vdoIcon.setVisibility(View.VISIBLE);
		}
		else
			holder.vdoIcon.setVisibility(View.INVISIBLE);
		
		holder.img.setNoImageDrawable(R.drawable.default_image);
		holder.img.setImageUrl(URLS.get(position));
		
		ImageCache imgCache = ImageLoader.getImageCache(); 
		
		// With no cache or on a cache miss, loadImage fetches the image; a cache hit decodes the
		// stored bytes right here instead.
		if(imgCache==null) {
			holder.img.loadImage();	
		}
		else {
			boolean inCache = imgCache.containsKey(URLS.get(position));
			
			if (inCache) {
				byte[] imgData = imgCache.get(URLS.get(position));
				holder.img.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));	
			}
			else
				holder.img.loadImage();	
		}
		
		if (Utility.isTabletDevice(activity)) {
			if (Utility.isXlargeTabletDevice(activity)) {
				RelativeLayout.LayoutParams lp=  new RelativeLayout.LayoutParams(200, 200);
				holder.img.setLayoutParams(lp);
			} else {
				RelativeLayout.LayoutParams lp=  new RelativeLayout.LayoutParams(150, 150);
				holder.img.setLayoutParams(lp);
			}
		}
		
		else {
			// Three cells per row with 5 px spare each: a 720 px width gives 235 x 235.
			RelativeLayout.LayoutParams lp=  new RelativeLayout.LayoutParams((width/3)-5, (width/3)-5);
			holder.img.setLayoutParams(lp);
		}
		
		// The checkbox never takes clicks or focus, so touches reach the grid item. It is reset to
		// unchecked because a recycled cell keeps its old state.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
		holder.checkBox.setFocusableInTouchMode(false);
		holder.checkBox.setTag(position+"");
		holder.checkBox.setChecked(false);
		// The box is shown only in edit mode, and it is checked when checkBoxMap holds this
		// position.
		if(getMode()==Constants.EDIT_MODE){
			holder.checkBox.setVisibility(View.VISIBLE);
			
			if(checkBoxMap.containsKey(position)){	
				holder.checkBox.setChecked(true);
			}		
		}
		else{
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	

	public void setURLs(ArrayList<String> urls) {
		URLS = urls;
	
	}
	
	public ArrayList<String> getURLs() {
		return URLS;
	}

	public ImageAdapter(MyGallery activity) {
		layoutInflater = activity.getLayoutInflater();
		checkBoxMap = new HashMap<Integer, Boolean>();
		this.activity = activity;
		
		display = activity.getWindowManager().getDefaultDisplay();  
		
		if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			width=display.getHeight();
		}	
		else{
			width=display.getWidth();
		}	
	}
	
	public void setMode(int _mode){
		mode=_mode;
	}
	public int getMode(){
		return mode;
	}

	private static class ViewHolder {
		WebImageView img;
		CheckBox checkBox;
		ImageView vdoIcon;
	}
}
