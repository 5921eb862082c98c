/*
 * Flattens several named sections into one list for a ListView, putting a header row before each
 * section's rows, and draws the rows of an upload queue screen. addSection stores each child
 * adapter in insertion order and subscribes to its changes; getCount, getItem, getItemViewType and
 * getView all walk the sections in that same order, subtracting each section's header-plus-rows
 * size from the position until it falls inside one. getView expects every child to be a
 * CursorAdapter over upload rows: it draws an "Uploading" section with live progress read from the
 * MyUploadQueue context, and a "Finished" section with each file's destination path. The cancel
 * button on an uploading row calls back into that MyUploadQueue.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordero.android.idrivesync.MyUploadQueue;
import com.dordero.android.idrivesync.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

	public final static int TYPE_SECTION_HEADER = 0;
	
	/**
	 * Overwritten with the file path of whichever uploading row getView bound most recently.
	 */
	String str_filepath="";
	MyUploadQueue uploadlist = null;
	boolean isFromWorkSpace = false ;
	String selectedDrivename = "", uploadPath = "";
	/**
	 * A LinkedHashMap keeps sections in the order they were added, and that order sets the order
	 * of rows on screen.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Holds the section names only; getView inflates its own header views and does not read this
	 * adapter.
	 */
	public final ArrayAdapter<String> headers;
	private LayoutInflater mInflater;
	
	/**
	 * The context must be a MyUploadQueue activity, because it is cast here and later asked for
	 * upload progress and for cancellation.
	 */
	public SeparatedListAdapter(Context context,boolean isFromWorkSpace,String selectedDriveName,String uploadPath) {
		headers= new ArrayAdapter<String>(context, R.layout.list_header);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		uploadlist= (MyUploadQueue) context;
		this.isFromWorkSpace = isFromWorkSpace;
		this.selectedDrivename = selectedDriveName;
		this.uploadPath = uploadPath;
	
	}

	/**
	 * The observer forwards the child adapter's change and invalidate events, so the list redraws
	 * when a section's cursor changes. Adding a name that already exists adds a second header
	 * entry, while the map replaces the adapter and keeps the name's original place.
	 */
	public void addSection(String section, Adapter adapter) {

		adapter.registerDataSetObserver(new MyDataSetObserver());

		headers.add(section);
		sections.put(section, adapter);
	}
	
	 /**
	  * Removes the section by name only; the adapter argument is not used.
	  */
	 public void removeSection(String section, Adapter adapter)
	{

			headers.remove(section);
			sections.remove(section);
		}

	/**
	 * With an "Uploading" section of 2 rows and a "Finished" section of 3, position 4 skips the
	 * first block of size 3, becomes 1 in the second block, and returns the second adapter's item
	 * 0. Positions past the end return null.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (section);
			if (position < size)
				return (adapter.getItem(position - 1));

			// otherwise jump into next section
			position -= size;
		}
		return (null);

	}

	/**
	 * For sections of 2 and 3 rows this gives 3 + 4 = 7.
	 */
	public int getCount() {
		// total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return (total);
	}

	/**
	 * Headers share one type, and each section gets its own range of types after it, so rows from
	 * different sections never share a recycled view.
	 */
	public int getViewTypeCount() {
		// assume that headers count for one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();

		return (total);

	}

	/**
	 * Every row reports as disabled, so rows do not react to taps; only the cancel button handles
	 * clicks.
	 */
	public boolean isEnabled(int position) {
		return (false);
	}

	/**
	 * Types are numbered from 1 after the header type 0. With one type per section, uploading rows
	 * get type 1 and finished rows get type 2; -1 means the position is past the end.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;

		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (TYPE_SECTION_HEADER);
			if (position < size)
				return (type + adapter.getItemViewType(position - 1));

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}

		return (-1);
	}

	public boolean areAllItemsSelectable() {
		return (false);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is the flat list position, not a database id.
		return (position);

	}

	private View.OnClickListener stopUpload = new View.OnClickListener() {
		
	       @Override
	       public void onClick(View v) {
	    	   // The tag is built in getView as file path plus "<!pos!>" plus the row's _id
	    	   // column, so temp[1] carries that _id.
	    	   String[] temp = v.getTag().toString().split("<!pos!>");
	    	   String strPath = temp[0];
	    	   int pos = Integer.parseInt(temp[1]);
	    	   uploadlist.removeFileFromUploadList(strPath, pos);
        }
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int sectionnum = 0;
		for (Object section : this.sections.keySet())
		{
			
			// Every section adapter must be a CursorAdapter, or this cast fails.
			CursorAdapter adapter =  (CursorAdapter) sections.get(section);
			Cursor c = (Cursor) adapter.getCursor();
			
			int size = adapter.getCount() + 1;
			
			// Any section not named "Uploading" gets the "Finished" header text.
			if (position == 0)
			{
				Holder1 holder1;
				
				if( convertView ==null)
				{
					holder1 = new Holder1();
					
					convertView = mInflater.inflate(R.layout.list_header, null);
					
					holder1.separator = (TextView) convertView.findViewById(R.id.separator);
					
					convertView.setTag(holder1);
				}
				else
				{
					holder1 = (Holder1)convertView.getTag();
				}
				
				if(section.equals("Uploading"))
    			{
    				holder1.separator.setText("Uploading");
    			}
    			else
    			{
    				holder1.separator.setText("Finished");
    			}
						
				return convertView;
			}
				
				
			if (position < size)
			{

				if(section.equals("Uploading"))
				{
									    
	    		    Holder holder;
	    		    
	    		    // Moves to the row within this section; position was already reduced by the
	    		    // sizes of earlier sections.
	    		    c.moveToPosition(position-1);
	    		    
	                    if( convertView==null)
	                    {
	                    	
	                    	holder = new Holder();
	                            
	                    	convertView = mInflater.inflate(R.layout.uploadqueueitem, null);
	                            
	                    	holder.imageView = (ImageView)convertView.findViewById(R.id.id_upload_list_image);
	                            
	                    	holder.fileNameView=(TextView)convertView.findViewById(R.id.id_upload_image_filename);
	                       	                    	
	                    	holder.waitingUploadView = (TextView)convertView.findViewById(R.id.id_upload_wait);
	                    	
	                    	holder.uploadProgress = (ProgressBar)convertView.findViewById(R.id.id_upload_progress);
	                    	
	                    	holder.upload_cancel = (ImageView)convertView.findViewById(R.id.id_upload_cancel);
	                    	holder.upload_cancel.setOnClickListener(stopUpload);
	                      
	                    	convertView.setTag(holder);
	                    }
	                    
	                    else
	                    {
	                    	holder = (Holder)convertView.getTag();
	                    }	        	      
	 
	                    c.getPosition();
	                    
	                    int n_column_filename = c.getColumnIndex("uploadfilename");
	                    
	                    int n_column_filepath = c.getColumnIndex("uploadfilepath");
	                    
	                    int n_column_status = c.getColumnIndex("uploadstatus");
	                    
	                    int n_column_ID = c.getColumnIndex("_id");
	                
	                    String strID = c.getString(n_column_ID);
	                    
	                    String str_filetype=null,str_filename = c.getString(n_column_filename);
						
						if (str_filename != null) 
						    str_filetype = Utility.getMimeTypeFromExtension(str_filename);
						
						str_filepath = c.getString(n_column_filepath);
						
						c.getString(n_column_status);
						
						convertView.setContentDescription(str_filepath);
						
						// The first matching MIME substring picks the icon, so the order of checks
						// matters. A type containing "pdf" shows the pdf icon, while zip, text,
						// unknown or null types fall back to the generic file icon.
						if(str_filetype==null){
							holder.imageView
									.setImageResource(R.drawable.file_icon);

						} else if (str_filetype.indexOf("image") != -1) {

							holder.imageView
									.setImageResource(R.drawable.images_icon);

						} else if (str_filetype.indexOf("audio") != -1) {
							holder.imageView
									.setImageResource(R.drawable.music_icon);

						} else if (str_filetype.indexOf("video") != -1) {

							holder.imageView
									.setImageResource(R.drawable.video_icon);
							

						}  else if (str_filetype.indexOf("excel") != -1) {
							
							holder.imageView
									.setImageResource(R.drawable.excel_icon);
							

						} else if (str_filetype.indexOf("powerpoint") != -1) {

							holder.imageView
									.setImageResource(R.drawable.ppt_icon);
							

						} else if (str_filetype.indexOf("pdf") != -1) {

							holder.imageView
									.setImageResource(R.drawable.pdf_icon);
							

						} else if (str_filetype.indexOf("msword") != -1) {

							holder.imageView
									.setImageResource(R.drawable.word_icon);
							

						} else if (str_filetype.indexOf("zip") != -1) {

							holder.imageView
									.setImageResource(R.drawable.file_icon);
							

						} else if (str_filetype.indexOf("text") != -1) {

							holder.imageView
									.setImageResource(R.drawable.file_icon);
							

						} else {

							holder.imageView
							        .setImageResource(R.drawable.file_icon);
						}
												
						/* Tag the cancel button with the file path and row id */
						String strRowid = str_filepath+"<!pos!>"+strID;
						holder.upload_cancel.setTag(strRowid);
						
				
						if (str_filename != null) {

							holder.fileNameView.setText(str_filename);
						
						}
						
						/* Get current upload progress */
						String str_prog = uploadlist.getUploadProgress();
									
						/* Set initial upload status e.g waiting and hide progress bar */
						if(str_prog == null)
						{
							holder.waitingUploadView.setVisibility(View.VISIBLE);
							holder.uploadProgress.setVisibility(View.GONE);
						}
						else
						{			
							/* Actual upload progress starting from here */
                                                        if(position <=  1)
							{
								if(uploadlist.getUploadingFilePath() != null && uploadlist.getUploadingFilePath().equals(str_filepath))
								{
									// A recycled bar that showed another file starts again from zero.
									if(!str_filepath.equals(holder.uploadProgress.getTag()))
									{
										holder.uploadProgress.setTag(str_filepath);
										holder.uploadProgress.setProgress(0);
									}
									if(uploadlist.getUploadStatus() != null && uploadlist.getUploadStatus().equalsIgnoreCase("started"))
									{
									    holder.waitingUploadView.setVisibility(View.GONE);
									    holder.uploadProgress.setVisibility(View.VISIBLE);
									    
									    // The progress string must be a decimal integer, or
									    // parseInt throws. The bar only moves forward: a bar at 40
									    // given a report of 35 stays at 40.
									    int progInt = Integer.parseInt(str_prog);
									    if(progInt>holder.uploadProgress.getProgress())
									    {
									    	holder.uploadProgress.setProgress(progInt);
									    }
									}
									else if(uploadlist.getUploadingFilePath().equals(str_filepath) && uploadlist.getUploadStatus() != null && uploadlist.getUploadStatus().equalsIgnoreCase("finished"))
									{
										holder.waitingUploadView.setVisibility(View.GONE);
										holder.uploadProgress.setVisibility(View.VISIBLE);
										int progInt = Integer.parseInt(str_prog);
									    if(progInt>holder.uploadProgress.getProgress())
									    {
									    	holder.uploadProgress.setProgress(progInt);
									    }
									    else
									    {
									    	holder.uploadProgress.setProgress(holder.uploadProgress.getProgress());
									    }
									}
									else
									{
										// A status other than started or finished, or none, shows
										// the waiting label even for the current file.
										holder.waitingUploadView.setVisibility(View.VISIBLE);
										holder.uploadProgress.setVisibility(View.GONE);
									}
								}
								else
								{
									holder.waitingUploadView.setVisibility(View.VISIBLE);
									holder.uploadProgress.setVisibility(View.GONE);
								}
							}
							else
							{
								holder.waitingUploadView.setVisibility(View.VISIBLE);
								holder.uploadProgress.setVisibility(View.GONE);
							}
						}
						
						return convertView;
					}
					else if(section.equals("Finished"))
					{
						
						Holder2 holder2;
						
						// Binds a finished row from this section's cursor at the row within the
						// section.
						c.moveToPosition(position-1);
						
						if (convertView==null) 
						{
							
						    holder2 = new Holder2();   
						    
							convertView = mInflater.inflate(R.layout.uploadcompleteitem, null);
							
							holder2.imageView = (ImageView)convertView.findViewById(R.id.id_upload_list_image);
							holder2.fileNameView=(TextView)convertView.findViewById(R.id.id_upload_image_filename);
							holder2.filepath=(TextView)convertView.findViewById(R.id.id_upload_file_src_path);
							
							convertView.setTag(holder2);
							
						}
						
						else
						{
							holder2 = (Holder2)convertView.getTag();
						}
						
						int n_column_filename = c.getColumnIndex("uploadfilename");
	                    
	                    // The view holder field is named for a source path, but this column is the
	                    // upload's destination path.
	                    int n_column_file_src_path = c.getColumnIndex("uploaddestpath");
	                    
	                    String str_filetype=null,str_filename = c.getString(n_column_filename);
						
						if (str_filename != null) 
						    str_filetype = Utility.getMimeTypeFromExtension(str_filename);
						
						String str_upload_src_path = c.getString(n_column_file_src_path);						
						
						if(str_filetype==null){
							
							holder2.imageView
									.setImageResource(R.drawable.file_icon);
							

						} else if (str_filetype.indexOf("image") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.images_icon);
							

						} else if (str_filetype.indexOf("audio") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.music_icon);
							

						} else if (str_filetype.indexOf("video") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.video_icon);
							

						}  else if (str_filetype.indexOf("excel") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.excel_icon);
							

						} else if (str_filetype.indexOf("powerpoint") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.ppt_icon);
							

						} else if (str_filetype.indexOf("pdf") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.pdf_icon);
							

						} else if (str_filetype.indexOf("msword") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.word_icon);
							

						} else if (str_filetype.indexOf("zip") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.file_icon);
							

						} else if (str_filetype.indexOf("text") != -1) {

							holder2.imageView
									.setImageResource(R.drawable.file_icon);
							

						} else {

							holder2.imageView
							        .setImageResource(R.drawable.file_icon);
						}
						
						
						if (str_filename != null) {

							holder2.fileNameView.setText(str_filename);
							
						}
						
						// A destination of exactly "/" is shown as Home; this column must not be
						// null, because equals is called on it.
						if(str_upload_src_path.equals("/")&&str_upload_src_path.length()==1)
						{
							holder2.filepath.setText("Home");
							
						}
						else
						{
							holder2.filepath.setText(str_upload_src_path);
						}
						
						
						return convertView;
						
					}
			
			}
			
			// Move to the next section, keeping position relative to it.
			position -= size;
			sectionnum++;
			
		}


		// Reached only for positions past the last section.
		return (null);
	}

	/**
	 * View holders are cached in each row's tag so recycled rows skip findViewById; each holder
	 * matches one of the three row layouts.
	 */
	private static class Holder1 {
		public TextView separator;	
		
	}
	
	private static class Holder {
		 
		public ImageView imageView;
		public TextView fileNameView;
		public TextView waitingUploadView;
		public ProgressBar uploadProgress;
		public ImageView upload_cancel;
	}
	
	private static class Holder2 {
		 
		public ImageView imageView;
		public TextView fileNameView;
		public TextView filepath;
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			((BaseAdapter) SeparatedListAdapter.this).notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			((BaseAdapter) SeparatedListAdapter.this)
					.notifyDataSetInvalidated();
		}
	};
}
