/*
 * Reads and writes download records through the ContentResolver at
 * IDriveSyncContentProvider.DOWNLOAD_INFO_URI, using columns that match the downloadinfo table in
 * DatabaseHelper. Records are looked up by source path (downloadsrcfilepath) or by status. Every
 * value put into a selection goes through DatabaseUtils.sqlEscapeString, which wraps it in single
 * quotes and doubles any quote inside, so it's becomes 'it''s'. Lookup methods close their own
 * cursor and fall back to 0, null, false or an empty list when nothing matches or the query
 * throws. getAllDownloadedFiles instead hands its open cursor to the caller.
 */
package com.dordero.android.idrivesync.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import com.dordero.android.idrivesync.util.DBAdapter;
import com.dordero.android.idrivesync.util.IDriveSyncContentProvider;

import java.util.ArrayList;

public class DownloadInfoDB extends DBAdapter {
	Context ctx;
	/**
	 * The context supplies the ContentResolver for every call, so it must stay usable for this
	 * object's lifetime.
	 */
	public DownloadInfoDB(Context ctx) {
		this.ctx = ctx;
	}
	
	
	/*
	 * This method is used to insert download information into database 
	 * 
	 * Parameters
	 *	values :: inputused to insert values to the table.
	 *  
	 *
	 */
	public Uri insertUploadInfo(ContentValues values) {
		
		// Adds one row from values and returns the provider's Uri for it.
		return 
				ctx.getContentResolver().insert(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, values);

		}
	
	public int deleteUploadTable() {
		// A null selection deletes every row; the return value is the number of rows removed.
		return ctx.getContentResolver().delete(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, null);
	}
	public int deleteDownloadedTableData(String strFilePath) {
		// Removes only the rows whose source path equals strFilePath exactly.
		String strSelection ="downloadsrcfilepath="+DatabaseUtils.sqlEscapeString(strFilePath);
		return  ctx.getContentResolver().delete(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, strSelection, null);

	}
	
	public Cursor getAllDownloadedFiles(String strUploadStatus) 
	{
		String strSelection = null;
		Cursor c = null;

		strSelection =  "downloadfilestatus="+DatabaseUtils.sqlEscapeString(strUploadStatus);

		try {
			// The cursor is returned open, so the caller must close it; it is null if the query
			// threw SQLException.
			c = ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, 
					strSelection, null, "");

		} 
		catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}
		
		return c;
	}
	
	public int getTotalFileCount(String strStatus)
	{
		Cursor c = null;
		int count = 0;
		String strSelection ="downloadfilestatus="+DatabaseUtils.sqlEscapeString(strStatus);
		try 
		{    

			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, null);
			// c.getCount() alone gives the result; no matching rows leaves count at 0.
			if(c!=null && c.getCount()>0 )
			{     
				c.moveToFirst();
				count = c.getCount();
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			// If the query failed or returned null, c.close() throws and the empty catch swallows
			// it, so the method still returns the current count.
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return count;
	}
	
	public int getTotalFileForDownload()
	{
		Cursor c = null;
		int count = 0;
		
		try 
		{    

			// No selection is given, so every download row is counted regardless of status.
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, null, null, null);
			if(c!=null && c.getCount()>0 )
			{     
				c.moveToFirst();
				count = c.getCount();
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return count;
	}
	
	public ArrayList<String> getFilePathForStatus(String strUploadStatus)
	{
		Cursor c = null;
		ArrayList <String> listPath=null;
		String strSelection =  "downloadfilestatus="+DatabaseUtils.sqlEscapeString(strUploadStatus);
		try 
		{
			// The list is created before the query, so a returned result is never null: an empty
			// list means no match or a failed query.
			listPath= new ArrayList<String>();
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, null);
			if(c!=null && c.getCount()>0)
			{
				c.moveToFirst();

				// Collects one source path per matching row, in the provider's default order;
				// duplicates are kept.
				do
				{
					int pathcolumnindex = c.getColumnIndex("downloadsrcfilepath");
					listPath.add( c.getString(pathcolumnindex));
				}while(c.moveToNext());
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return listPath;
	}


	public String getNextDownloadFilePath(String strStatus)
	{
		Cursor c = null;
		String  strSort="_id";
		String path =null;
		String strSelection = "downloadfilestatus="+DatabaseUtils.sqlEscapeString(strStatus);
		try 
		{    

			// Sorting by _id ascending makes the first row the earliest inserted, so with matching
			// rows of _id 3 and 7 the path from row 3 is returned.
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, strSort);
			if(c!=null && c.getCount()>0 )
			{     
				c.moveToFirst();
				

				int columnIndex = c.getColumnIndex("downloadsrcfilepath");
				path =  c.getString(columnIndex);
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return path;
	}
	
	public String getDownloadDestinationPath(String strPath)
	{
		Cursor c = null;
		String  strSort="_id";
		String path =null;
		String strSelection = "downloadsrcfilepath="+DatabaseUtils.sqlEscapeString(strPath);
		try 
		{    

			// If several rows share the source path, the one with the lowest _id supplies the
			// destination.
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, strSort);
			if(c!=null && c.getCount()>0 )
			{     
				c.moveToFirst();
				int columnIndex = c.getColumnIndex("downloaddestfilepath");
				path =  c.getString(columnIndex);
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return path;
	}


	public boolean getDownloadFileFromWorkspace(String strPath)
	{
		Cursor c = null;
		String  strSort="_id";
		boolean isWorkspace = false;
		String strSelection ="downloadsrcfilepath="+DatabaseUtils.sqlEscapeString(strPath);
		try 
		{    

			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, strSort);
			if(c!=null && c.getCount()>0 )
			{     
				c.moveToFirst();

				int columnIndex = c.getColumnIndex("isworkspace");
				// The comparison ignores case, so yes or YES gives true and any other value gives
				// false; no matching row also gives false.
				if(c.getString(columnIndex).equalsIgnoreCase("yes"))
					isWorkspace  = true;
				else
					isWorkspace = false;
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return isWorkspace;
	}

	public String getDownloadStatusForPath(String filepath)
	{
		Cursor c = null;
		String status = null;
		String strSelection = "downloadsrcfilepath = "+DatabaseUtils.sqlEscapeString(filepath);
		try 
		{    

			// No sort order is given, so when source paths repeat, the row read is whichever the
			// provider returns first.
			c=ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, null, strSelection, null, null);
			if(c!=null && c.getCount()>0)
			{     
				c.moveToFirst();
				int columnIndex = c.getColumnIndex("downloadfilestatus");
				status = c.getString(columnIndex);
			}
		}
		catch(SQLException sqlex)	{
			System.out.println("error in query :::" + sqlex);
		}

		finally {
			try {
				c.close();
			}catch(Exception e) {
			}
		}
		return status;
	}

	public boolean isFilePresent(String filepath, String version)
	{

		Cursor mCursor = null;
		boolean isFileExist = false;

		// Both path and version must match, so the same path with another version counts as
		// absent.
		String strSelection = "downloadsrcfilepath="+DatabaseUtils.sqlEscapeString(filepath)+" AND downloadfileversion="+DatabaseUtils.sqlEscapeString(version); 

		try
		{
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.DOWNLOAD_INFO_URI,null,
					strSelection,null,null);

			if(mCursor !=null)
			{
				mCursor.moveToFirst();

				if(mCursor.getCount()>0)
				{
					isFileExist = true;
				}
				else
				{
					isFileExist = false;
				}
				mCursor.close();
			}
		}  
		catch(Exception sqlex){
			System.out.println("error in query :::" + sqlex);
		}
		return isFileExist;
	}
	
	
	public boolean updateFileDetails(ContentValues values, String strPath, String strFileName)
	{
		boolean  bStatus = false;
		// Matches on filename and referencefolder, not on source path. The result is true when at
		// least one row was updated, for example a count of 2 when two rows match.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(strFileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(strPath);
		
		int count =  ctx.getContentResolver().update(IDriveSyncContentProvider.DOWNLOAD_INFO_URI, values, strSelection, null);
		if (count > 0)
			bStatus = true;
		return bStatus;
	}
	
	
}
