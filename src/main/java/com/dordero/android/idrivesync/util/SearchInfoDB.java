/*
 * Reads and writes the search-result table through the content resolver at
 * IDriveSyncContentProvider.SEARCH_INFO_URI, and reads its join with the favorites table through
 * JOIN_INFO_URI. Each method quotes values with DatabaseUtils.sqlEscapeString, makes one resolver
 * call and returns that call's raw result. A row is identified by its filename together with its
 * referencefolder, which the delete, update and detail lookups all match on. The query methods do
 * not throw: errors are printed to standard output and come back as a null cursor, false, "0" or
 * an empty or null map.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import java.util.HashMap;

public class SearchInfoDB extends DBAdapter {
	
	
	/**
	 * Used only to reach the content resolver on each call; the class holds no other state.
	 */
	Context ctx;
	
		
	public SearchInfoDB(Context ctx){
		this.ctx=ctx;		
	}


	public Uri insertFileInfo(ContentValues initialValues) 
	{		
		 // Returns the URI the provider assigns to the new row.
		 Uri url=ctx.getContentResolver().insert(IDriveSyncContentProvider.SEARCH_INFO_URI, initialValues);
		 return url;

	
	}	

	
	
	
	public int deleteFileTable(){	
		// A null selection removes every row; the number of deleted rows is returned.
		int rowdel=ctx.getContentResolver().delete(IDriveSyncContentProvider.SEARCH_INFO_URI,null,null);
		
		return rowdel;
	}
	
	public int deleteFileTableData(String strPath,String strFilename) {		

		// Values are quoted by sqlEscapeString, so a name such as O'Brien.txt becomes
		// 'O''Brien.txt' in the clause. Matching on both columns leaves a same-named file in
		// another folder untouched.
		String strSelection = "filename=" +
		DatabaseUtils.sqlEscapeString(strFilename)+" AND referencefolder="+
		DatabaseUtils.sqlEscapeString(strPath);	
		int rowdel=ctx.getContentResolver().delete(IDriveSyncContentProvider.SEARCH_INFO_URI,strSelection,null);		
		return rowdel;
	}
	
	/**
	 * fetch all the files information from the database
	 * **/
	public Cursor getAllFiles() {
		Cursor c = null;		
		String strQuery;
		String strSort = "searchinfo.filetype ,searchinfo.filename COLLATE NOCASE ASC";

		try {
			// The whole SELECT statement is passed as the selection of JOIN_INFO_URI, with null
			// projection and sort. The LEFT JOIN keeps search rows that have no favorite entry,
			// leaving isFav and status null. Rows sort by filetype, then by filename without
			// regard to case.
			strQuery="SELECT searchinfo._id,"+
			"favinfo.isFav,"+
			"favinfo.status,"+
			"searchinfo.filename,"+
			"searchinfo.contentlength,"+
			"searchinfo.lastmodifieddate,"+
			"searchinfo.filetype,"+
			"searchinfo.hasthumbnail,"+
			"searchinfo.version,"+
			"searchinfo.referencefolder,"+
			"searchinfo.isworkspace,"+
			"searchinfo.shared"+
			" FROM searchinfo LEFT JOIN favinfo"+
			" ON favinfo.referencefolder = searchinfo.referencefolder AND "+
			"favinfo.filename = searchinfo.filename"+
			" ORDER BY "+strSort;
				
			// The caller owns the returned cursor and must close it; it is null when the query
			// raises SQLException.
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.JOIN_INFO_URI, null, strQuery, null, null);

		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		return c;

	}
	public boolean updateFileDetails(ContentValues initial,String strCommonPath,String oldFileName){
		String strSelection = "filename=" +
		DatabaseUtils.sqlEscapeString(oldFileName)+" AND referencefolder="+
		DatabaseUtils.sqlEscapeString(strCommonPath);		
		// Returns true when at least one row with the old name in that folder was updated.
		return  ctx.getContentResolver().update(IDriveSyncContentProvider.SEARCH_INFO_URI, initial, strSelection, null) > 0;
	}
	
	/**
	 * fetch the files that have thumbnails for the given workspace flag
	 * **/
	public Cursor getThumbnails(String strworkspace) {
		Cursor c = null;		
		// Selects rows whose hasthumbnail is exactly 'Y' and whose isworkspace equals the caller's
		// value, sorted like getAllFiles.
		String strSelection = "hasthumbnail="+
		DatabaseUtils.sqlEscapeString("Y")+" AND "+
		"isworkspace="+
		DatabaseUtils.sqlEscapeString(strworkspace);

		String strOrderBy="filetype ,filename COLLATE NOCASE ASC";
		try {

			c=ctx.getContentResolver().query(IDriveSyncContentProvider.SEARCH_INFO_URI, null, strSelection, null, strOrderBy);
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		return c;

	}

	/**
	 * check whether any file with a thumbnail exists
	 * **/
	public boolean isGalleryEnabled() {
		boolean bisgalllery = false;
		Cursor mCursor = null;

		String strSelection = "hasthumbnail="+
		DatabaseUtils.sqlEscapeString("Y");


		try {

			mCursor=ctx.getContentResolver().query(IDriveSyncContentProvider.SEARCH_INFO_URI, null, strSelection, null, null);
			// Any single thumbnail row enables the gallery. A null cursor throws inside the try,
			// is caught, and the method returns false.
			if(mCursor.getCount() > 0){
				bisgalllery = true;
			}
			else
				bisgalllery = false;
		
		mCursor.close();
		} catch (Exception sqlex) {
			
			System.out.println("error in query :::" + sqlex);
		}

		return bisgalllery;

	}


	/**
	 * Returns the number of rows of the given filetype as a string; a failed query or zero rows
	 * gives "0".
	 */
	public String getCount(String type){
		Cursor c = null;		
		
		String strSelection = "filetype="+
		DatabaseUtils.sqlEscapeString(type);
		
		try {
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.SEARCH_INFO_URI, null, strSelection, null, null);
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		if(c==null) {
			return "0";
		} else {
			int count=c.getCount();
			c.close();
			if(count>0)
				return count+"";
			else
				return "0";
		}
	}


	public java.util.HashMap<String, String> getFileDetails(String referencefolder,
			String filename) {

		HashMap<String, String> details=null;

		Cursor mCursor=null;

		String strSelection = "filename=" +
		DatabaseUtils.sqlEscapeString(filename)+" AND referencefolder="+
		DatabaseUtils.sqlEscapeString(referencefolder);

		String temp;
		try {

			mCursor=ctx.getContentResolver().query(IDriveSyncContentProvider.SEARCH_INFO_URI, null, strSelection, null, null);
			if(mCursor!=null){
				// Reads seven columns from the first matching row. With no matching row, the first
				// getString fails inside the try and the map is returned empty. It is returned
				// null only when the cursor itself is null.
				mCursor.moveToFirst();
				details= new HashMap<String, String>();
				int index=0;
				index=mCursor.getColumnIndex("filename");
				temp=mCursor.getString(index);
				details.put("filename", temp);
				
				index=mCursor.getColumnIndex("filetype");
				temp=mCursor.getString(index);
				details.put("filetype", temp);
				
				index=mCursor.getColumnIndex("contentlength");
				temp=mCursor.getString(index);
				details.put("contentlength", temp);
				
				index=mCursor.getColumnIndex("referencefolder");
				temp=mCursor.getString(index);
				details.put("referencefolder", temp);
				
				index=mCursor.getColumnIndex("version");
				temp=mCursor.getString(index);
				details.put("version", temp);
				
				index=mCursor.getColumnIndex("lastmodifieddate");
				temp=mCursor.getString(index);
				details.put("lastmodifieddate", temp);
				
				index=mCursor.getColumnIndex("hasthumbnail");
				temp=mCursor.getString(index);
				details.put("hasthumbnail", temp);
				
				mCursor.close();
			}
		} catch (Exception e) {
			if(mCursor!=null)
				mCursor.close();
			System.out.println("error in query :::" + e);
		}

		return details;


	}
}
