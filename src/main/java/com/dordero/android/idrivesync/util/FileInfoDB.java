/*
 * Keeps the fileinfo rows behind IDriveSyncContentProvider.FILE_INFO_URI in step with the folders
 * shown in the app, with methods to insert, look up, count, update, rename and delete them. Rows
 * are found by referencefolder plus filename and carry an isworkspace value of "yes" or "no", so
 * one path can appear in both the workspace listing and the account listing. Deleting or renaming
 * an entry cascades to the rows whose referencefolder is that entry's path or lies below it,
 * through deleteRelatedTuples and renameRelatedTuples. Listing queries join favinfo and
 * downloadinfo through JOIN_INFO_URI and are ordered by the user's sort setting from Utility.
 * Argument values are turned into SQL literals with DatabaseUtils.sqlEscapeString, and returned
 * cursors are left open for the caller to close.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no state besides ctx, and each method makes its own resolver calls, so the methods can be
 * called in any order.
 */
public class FileInfoDB extends DBAdapter {
	/**
	 * Supplies the content resolver for every query and write, and the context for the sort
	 * setting read in getSortString.
	 */
	Context ctx;
	
	/**
	 * The context has to stay usable for as long as this object runs queries, because every method
	 * reaches the provider through it.
	 */
	public FileInfoDB(Context ctx) {
		this.ctx = ctx;	
	}

	/**
	 * deletes the entries for "fileinfo" table in the given folder
	 * of the workspace or of the device, and the entries below it.
	 * 
	 */
	public int deleteFileTable(String strHostID,String referencefolder, boolean isworkspace){
		// Only rows that sit directly in referencefolder within the chosen listing match here; the
		// rows of subfolders are removed afterwards by deleteRelatedTuples.
		String strSelection = "";
        if(isworkspace){
        	strSelection = "isworkspace="+DatabaseUtils.sqlEscapeString("yes")+ " AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		}else{
			strSelection = "isworkspace="+DatabaseUtils.sqlEscapeString("no")+ " AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		}
       int result =  ctx.getContentResolver().delete(IDriveSyncContentProvider.FILE_INFO_URI,strSelection,null);
        // The cascade runs only when at least one direct row was deleted, so a folder with no rows
        // at its own level leaves any deeper rows in place.
        if(result>0){
        	// Passing "yes" or "no" as the LIKE value keeps the cascade inside the same listing.
        	deleteRelatedTuples(referencefolder, isworkspace ? "yes" : "no");
        }
       
        // Counts only the direct rows; rows removed by the cascade are not added to this number.
        return result;
	}
	
	/**
	 * isworkspace is matched with LIKE: "yes" or "no" keeps to one listing, "%" takes both.
	 */
	public int deleteRelatedTuples(String referencefolder, String isworkspace){
		// Stays 0 if the delete throws, because the exception is only printed.
		int result = 0;
		// The delete matches the folder in two ways: exactly, or by a literal prefix test with
		// substr against the folder plus "/". For "/Docs" this removes rows in "/Docs" and
		// "/Docs/Sub" but not in "/Docs2", which a LIKE "/Docs%" pattern would also catch.
		try{
			String strWhereClause;
			String strReferenceFolder = DatabaseUtils.sqlEscapeString(referencefolder);
			strReferenceFolder = strReferenceFolder.substring(1, strReferenceFolder.length()-1);
			strWhereClause = "DELETE from "+IDriveSyncContentProvider.FILE_INFO_URI + " where referencefolder LIKE ?";
			// The rows in the folder and in the folders below it. Only deleteFileTable passes the
			// root, after deleting its own listing's root rows; the other listing's (account or
			// workspace) root rows stay.
			result = ctx.getContentResolver().delete(IDriveSyncContentProvider.FILE_INFO_URI,
					"isworkspace LIKE ? AND ((referencefolder=? AND referencefolder<>'/') OR substr(referencefolder,1,length(?))=?)", new String[] { isworkspace, referencefolder, referencefolder + "/", referencefolder + "/" });
		}catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}

	/**
	 * deletes the entry for the given file in the given folder,
	 * and the entries below it.
	 * 
	 * @param filePath The current directory
	 * @param fileName name of the file
	 */
	public int deleteFileTableData(String filePath,String fileName){
		
		// The selection has no isworkspace term, so it matches the entry by name and folder in
		// both listings.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(fileName)
	    + " AND referencefolder="+DatabaseUtils.sqlEscapeString(filePath);
		int result = ctx.getContentResolver().delete(IDriveSyncContentProvider.FILE_INFO_URI,strSelection,null);
		// Children are removed only when the entry itself was found and deleted.
		if(result>0){
			// Builds the entry's own path, which is the referencefolder of its children: "/Docs"
			// and "A" give "/Docs/A", while "/" and "A" give "/A" rather than "//A". Passing "%"
			// lets the cascade reach children in either listing.
			if(filePath.endsWith("/")){
				deleteRelatedTuples(filePath+fileName, "%");
			}else{
				deleteRelatedTuples(filePath+"/"+fileName, "%");
			}
		}
		// Counts only the rows deleted by name; rows removed by the cascade are not included.
		return result;
	}
	
	/**
	 * deletes all the entries for "fileinfo" table with the given
	 * workspace value.
	 * 
	 */
	public int deleteFileTableDataForWorkspace(String isworkspace){
		
		// Removes every row whose isworkspace value equals the argument exactly, across all
		// folders; with "yes" or "no" this clears one whole listing.
		String strSelection = "isworkspace="+DatabaseUtils.sqlEscapeString(isworkspace);
		
       int result =  ctx.getContentResolver().delete(IDriveSyncContentProvider.FILE_INFO_URI,strSelection,null);
        
        return result;
	}
	/**
	 * deletes the entire table
	 */
	public int deleteFileTable(){
        // A null selection deletes all rows at the fileinfo URI, in both listings.
        int result =  ctx.getContentResolver().delete(IDriveSyncContentProvider.FILE_INFO_URI,null,null);
        return result;
	}

	/**
	 * inserts file info
	 *  
	 * @param initialValues The values to be inserted
	 */
	public Uri insertFileInfo(ContentValues initialValues) {
		// Returns the URI that the provider gives for the new row. The other methods here find
		// rows by referencefolder, filename and isworkspace, so those values are needed for the
		// row to be found later.
		Uri uri = ctx.getContentResolver().insert(IDriveSyncContentProvider.FILE_INFO_URI,initialValues);
		return uri;
	}
	
	/**
	 * Picks the ORDER BY text for listing queries: "SORTA2Z" in any letter case gives the
	 * name-based order, and any other setting gives the last-modified order.
	 */
	private String getSortString(){
		if(Utility.getSortTechnique(ctx).equalsIgnoreCase("SORTA2Z")){
			return getDefaultSort();
		}else{
			return getLmdSort();
		}		
	}
	/**
	 * Puts rows with the larger outofthebox value first, then orders by currentdevice and device
	 * descending, then by isfolder ascending, and last by filename ignoring case.
	 */
	private String getDefaultSort(){
		return     "fileinfo.outofthebox DESC ,"
		+"fileinfo.currentdevice DESC ,"
		+"fileinfo.device DESC ,"
		+"fileinfo.isfolder ,"
		+"fileinfo.filename COLLATE NOCASE";
	}
	/**
	 * Keeps the outofthebox ordering first, then orders by lastmodifieddate descending, comparing
	 * the stored column values as they are.
	 */
	private String getLmdSort(){
		return    "fileinfo.outofthebox DESC ,"+"fileinfo.lastmodifieddate DESC";
	}

	/**
	 * Used only for the mobile uploads folder in getAllFiles; orders by capturedate descending
	 * after the outofthebox key.
	 */
	private String getCapDateSort(){
		return    "fileinfo.outofthebox DESC ,"+"fileinfo.capturedate DESC";
	}
	/**
	 * Returns the rows of one folder in one listing, each joined to its favinfo and downloadinfo
	 * rows by folder and name. The LEFT JOINs keep rows that have no such data, and the joined
	 * columns come back null for them. The caller owns the cursor and must close it; it is null if
	 * the query throws SQLException.
	 */
	public Cursor getAllFiles(String strHostID, String referencefolder,boolean bisfromworkspace) {
		Cursor c = null;
        String strSelection = "";
        if(bisfromworkspace){
    		strSelection = "fileinfo.isworkspace="+DatabaseUtils.sqlEscapeString("yes")+ " AND fileinfo.referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		}else{
			strSelection = "fileinfo.isworkspace="+DatabaseUtils.sqlEscapeString("no")+ " AND fileinfo.referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		}
        
		String strSort = "";
		// The exact, case-sensitive path "/Out of Box/Mobile Uploads" is ordered by capture date;
		// every other folder follows the user's sort setting.
		if(referencefolder.equals("/Out of Box/Mobile Uploads")){
			strSort = getCapDateSort();
		}else{
			strSort = getSortString(); 
		}
		
			try {
				// The whole statement, not only a WHERE clause, is passed as the selection of a
				// JOIN_INFO_URI query with a null projection, so the column order written here is
				// the order the caller reads.
				String strQuery ="SELECT "
					+"fileinfo._id,"	
					+"favinfo.isFav,"
					+"downloadinfo.downloadfilestatus,"
					+"favinfo.status,"
					+"fileinfo.filename,"
					+"fileinfo.capturedate,"
					+"fileinfo.contentlength,"
					+"fileinfo.lastmodifieddate,"
					+"fileinfo.filetype,"
					+"fileinfo.hasthumbnail,"
					+"fileinfo.version,"
					+"fileinfo.referencefolder,"
					+"fileinfo.shared,"
					+"fileinfo.isworkspace"+
					" FROM " 
					+ "fileinfo LEFT JOIN favinfo"
					+" ON favinfo.referencefolder = fileinfo.referencefolder AND favinfo.filename = fileinfo.filename LEFT JOIN "
					+ "downloadinfo ON downloadinfo.referencefolder = fileinfo.referencefolder"
					+" AND downloadinfo.filename = fileinfo.filename WHERE "+strSelection + " ORDER BY " +strSort;
				
				c = ctx.getContentResolver().query(IDriveSyncContentProvider.JOIN_INFO_URI,null,strQuery,null , null);
			} catch (SQLException sqlex) {
				System.out.println("error in query :::"+sqlex);
			}
		return  c;
	}

	/**
	 * Lists rows of the account listing only: isworkspace is always "no", whatever
	 * bisfromworkspace says. Rows whose names match the items currently held for a move are left
	 * out.
	 */
	public Cursor getAllFilesExceptOUTOFBOX(String strHostID, String referencefolder,boolean bisfromworkspace) {
		Cursor c = null;
        String strSelection = "";

		strSelection = "fileinfo.isworkspace="+DatabaseUtils.sqlEscapeString("no")+ " AND fileinfo.referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);

		// At the root path the entry named "Out of Box" is excluded as well.
		if(referencefolder.equalsIgnoreCase("/")){
			strSelection = strSelection+" AND fileinfo.filename <> " + DatabaseUtils.sqlEscapeString("Out of Box");		
		}
		// Each map from getFilesForMove adds one term built from its "filename" value. With two
		// selected items "a" and "b", the WHERE clause gains AND fileinfo.filename <> 'a' AND
		// fileinfo.filename <> 'b'. Names are compared only within this folder.
		for (int i = 0; i < ArrayListContainer.getFilesForMove().size(); i++) {
			HashMap<String, String> selectedData = ArrayListContainer.getFilesForMove().get(i);
			String strSelectedfileName = selectedData.get("filename");
			strSelection = strSelection+" AND fileinfo.filename <> " + DatabaseUtils.sqlEscapeString(strSelectedfileName);	
		}	
        
		// Always uses the name-based order, whatever the user's sort setting is.
		String strSort =getDefaultSort();
		
		
			try {
				// Unlike getAllFiles, this joins only favinfo, so no download status column is
				// returned.
				String strQuery ="SELECT "
					+"fileinfo._id,"	
					+"favinfo.isFav,"
					+"favinfo.status,"
					+"fileinfo.filename,"
					+"fileinfo.contentlength,"
					+"fileinfo.lastmodifieddate,"
					+"fileinfo.filetype,"
					+"fileinfo.hasthumbnail,"
					+"fileinfo.shared,"
					+"fileinfo.version,"
					+"fileinfo.referencefolder,"
					+"fileinfo.isworkspace"+
					" FROM " 
					+ "fileinfo LEFT JOIN favinfo"
					+" ON favinfo.referencefolder = fileinfo.referencefolder AND favinfo.filename = fileinfo.filename"
					+ " WHERE "+strSelection + " ORDER BY " +strSort;
				c = ctx.getContentResolver().query(IDriveSyncContentProvider.JOIN_INFO_URI,null,strQuery,null , null);
			} catch (SQLException sqlex) {
				System.out.println("error in query :::"+sqlex);
			}
		return  c;
	}
    public Cursor getFilesToDelete(String referencefolder) {
        Cursor c = null;
        String strSelection = "";
            
        String strSort = "";
            
    	// Picks rows of the folder in both listings whose filecacheidentifier is not "nocache". In
    	// SQL a NULL identifier makes != yield NULL, so such rows are skipped too.
    	strSelection = "fileinfo.referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder) + " AND fileinfo.filecacheidentifier != "+DatabaseUtils.sqlEscapeString("nocache");
    	
    	// Same order as getDefaultSort, minus its outofthebox key.
    	strSort = "fileinfo.currentdevice DESC ,"
		+"fileinfo.device DESC ,"
		+"fileinfo.isfolder ,"
		+"fileinfo.filename COLLATE NOCASE";
            try {
	            String strQuery ="SELECT "
	                +"fileinfo._id,"    
	                +"favinfo.isFav,"
	                +"favinfo.status,"
	                +"fileinfo.filename,"
	                +"fileinfo.contentlength,"
	                +"fileinfo.lastmodifieddate,"
	                +"fileinfo.filetype,"
	                +"fileinfo.hasthumbnail,"
	                +"fileinfo.version,"
	                +"fileinfo.referencefolder"+
	                " FROM " 
	                + "fileinfo LEFT JOIN favinfo"
	                +" ON favinfo.referencefolder = fileinfo.referencefolder AND favinfo.filename = fileinfo.filename"
	                + " WHERE "+strSelection + " ORDER BY " +strSort;
	            // The cursor is null if the query throws; otherwise the caller must close it.
	            c = ctx.getContentResolver().query(IDriveSyncContentProvider.JOIN_INFO_URI,null,strQuery,null , null);
            } catch (SQLException sqlex) {
                System.out.println("error in query :::"+sqlex);
            }
        return  c;
    }

	/**
	 * Counts the rows of one filetype that sit directly in the folder within one listing; the
	 * projection does not affect the count.
	 */
	public int getFileCount(String referencefolder, String filetype, boolean isfromworkspace){
		Cursor c = null;
        int count = 0;
        String strSelection = "";
        if(isfromworkspace)
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND filetype="+DatabaseUtils.sqlEscapeString(filetype)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("yes");
        else
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND filetype="+DatabaseUtils.sqlEscapeString(filetype)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("no");
        try {
        	c =  ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{
					"_id",
					"filename",
					"contentlength","lastmodifieddate",
					"filetype","hostid","version", 
					"insertiondate","shared","devicetype",
					"currentdevice","device",
					"devicereferencefolder","referencefolder",
					"filecacheidentifier"}, strSelection, null, null);
        	count = c.getCount();
        } catch (SQLException sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			c.close();
		}
        return count;
		
		
	}
	
	/**
	 * Counts every row that sits directly in the folder, across both listings and all file types;
	 * rows in subfolders are not included.
	 */
	public int getTotalFileForPath(String referencefolder){
		Cursor c = null;
        int count = 0;
        String strSelection = "";
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
        try {
        	c =  ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{
					"_id",
					"filename",
					"contentlength","lastmodifieddate",
					"filetype","hostid","version", 
					"insertiondate","shared","devicetype",
					"currentdevice","device",
					"devicereferencefolder","referencefolder",
					"filecacheidentifier"}, strSelection, null, null);
        	count = c.getCount();
        } catch (SQLException sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			c.close();
		}
        return count;
		
		
	}
	
	/**
	 * Runs the same query and count as getFileCount, so the filetype argument alone decides what
	 * is counted.
	 */
	public int getFolderCount(String referencefolder, String filetype, boolean isfromworkspace){
		Cursor c = null;
        int count = 0;
        String strSelection = "";
        if(isfromworkspace)
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND filetype="+DatabaseUtils.sqlEscapeString(filetype)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("yes");
        else
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND filetype="+DatabaseUtils.sqlEscapeString(filetype)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("no");
        try {
        	c =  ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{
					"_id",
					"filename",
					"contentlength","lastmodifieddate",
					"filetype","hostid","version", 
					"insertiondate","shared","devicetype",
					"currentdevice","device",
					"devicereferencefolder","referencefolder",
					"filecacheidentifier"}, strSelection, null, null);
        	count = c.getCount();
        } catch (SQLException sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			c.close();
		}
        return count;
		
		
	}
	
	/**
	 * Matches host, name, parent folder and device folder together. Returns the open cursor, which
	 * the caller must close, or null when the query throws.
	 */
	public Cursor getReferenceFolder(String strHostID,String selectedfolder, String referencefolder,String deviceReferencefolder) {
		Cursor mCursor = null;
        
		String strSelection = "hostid="+DatabaseUtils.sqlEscapeString(strHostID)+" AND filename="+DatabaseUtils.sqlEscapeString(selectedfolder)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+ " AND devicereferencefolder="+DatabaseUtils.sqlEscapeString(deviceReferencefolder);
		
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id",
				"referencefolder","hostid","version",
				"isfolder","contentlength","devicereferencefolder"},strSelection, null, null);
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
		return mCursor;
	}
	
	/**
	 * checks whether the device reference folder of the entry is other than "noname"
	 * @param selectedfolder name of the folder
	 * @param referencefolder The current directory
	 */
	public boolean isPhoneFolder(String selectedfolder, String referencefolder) {
		Cursor mCursor = null;
        boolean isPhone=false;
		// Only the first matching row is read, from either listing; when no row matches, the
		// result stays false. The comparison with "noname" ignores case.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(selectedfolder)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","devicereferencefolder"},strSelection, null, null);
            if (mCursor != null && mCursor.getCount()>0) {
                mCursor.moveToFirst();
                if(mCursor.getString(1).equalsIgnoreCase("noname")){
                	isPhone = false;
                }else{
                	isPhone = true;
                }
            }
            mCursor.close();
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			mCursor.close();
		}
		return isPhone;
	}
	
	public boolean isWorkspace(String folderpath, String foldername) {
		Cursor mCursor = null;
        boolean isPhone=false;
		// True when the first matching entry, in either listing, has a shared value of "B" or "W"
		// in either case; no match gives false.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(foldername)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(folderpath);
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","shared"},strSelection, null, null);
            if (mCursor != null && mCursor.getCount()>0) {
                mCursor.moveToFirst();
                String share = mCursor.getString(1);
                if(share.equalsIgnoreCase("B") || share.equalsIgnoreCase("W")){
                	isPhone = true;
                }else{
                	isPhone = false;
                }
            }
            mCursor.close();
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			mCursor.close();
		}
		return isPhone;
	}
	
	public String isShare(String folderpath, String foldername) {
		Cursor mCursor = null;
        String share = "";
		// Returns the raw shared value of the first matching entry, or "" when there is none or
		// the query throws.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(foldername)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(folderpath);
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","shared"},strSelection, null, null);
            if (mCursor != null && mCursor.getCount()>0) {
                mCursor.moveToFirst();
                share = mCursor.getString(1);
            }
            mCursor.close();
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			mCursor.close();
		}
		return share;
	}
	/**
	 * checks whether any entry has the given folder as device reference folder
	 * @param referencefolder The folder to look for
	 */
	public boolean isDeviceReferenceFolder(String referencefolder) {
		Cursor mCursor = null;
        boolean isPhone=false;
        String strSelection = "";
		// The folder is compared with a trailing "/", so "/Photos" and "/Photos/" both look up
		// "/Photos/".
		if(referencefolder.endsWith("/"))
			strSelection = "devicereferencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		else
			strSelection = "devicereferencefolder="+DatabaseUtils.sqlEscapeString(referencefolder+"/");
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","devicereferencefolder"},strSelection, null, null);
            // A match in either listing counts.
            if (mCursor != null && mCursor.getCount()>0) {
                isPhone = true;
            }else{
            	isPhone = false;
            }
            mCursor.close();
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}finally{
			mCursor.close();
		}
		return isPhone;
	}
	/**
	 * checks whether the folder has any entry with the given "hasthumbnail" value
	 * @param strHostID current host id 
	 * @param referencefolder The current directory
	 * @param strhasThumb "hasthumbnail" value to look for
	 */
	public boolean isGalleryEnabled(String strHostID,String referencefolder,String strhasThumb,boolean isworkspace) {
		// True when at least one row directly in the folder and the chosen listing has
		// hasthumbnail equal to strhasThumb; false when none does or the query throws.
		boolean bisgalllery=false;
        String strSelection = "";
        if(isworkspace)
		strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND hasthumbnail="+DatabaseUtils.sqlEscapeString(strhasThumb)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("yes");
        else
        	strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND hasthumbnail="+DatabaseUtils.sqlEscapeString(strhasThumb)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("no");
		try {
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","hostid","version","isfolder","contentlength"},strSelection, null, null);
	        if (mCursor.getCount() > 0) {
	           bisgalllery=true;
	        }else{
	        	bisgalllery=false;
	        }
            mCursor.close();
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
		
		return bisgalllery;
	}
	
	/**
	 * Update the share value against the given file record.
	 * 
	 * @return true if the record was successfully updated, false otherwise
	 */
	public boolean updateShare(String strShare, String strPath,String strfileName) {
		ContentValues args = new ContentValues();
		// The selection has no isworkspace term, so rows with this name and folder in both
		// listings get the new value.
		args.put("shared", strShare);
		
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(strPath);
		
		return ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,args,strSelection, null)>0;
	}
	
	/**
	 * Update the given file record after a rename and move the entries below it.
	 * 
	 * @return true if the record was successfully updated, false otherwise
	 */
	public boolean updateFileDetailsForRename(ContentValues updateValues, String strPath,String newPath,String strfileName,boolean isfromworkspace) {
		String strSelection = "";
		if(isfromworkspace)
    		strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(strPath)+ " AND isworkspace="+DatabaseUtils.sqlEscapeString("yes");
		else
			strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(strPath)+ " AND isworkspace="+DatabaseUtils.sqlEscapeString("no");
		
		// Only the entry itself is updated here. The rows below it are moved afterwards by
		// renameRelatedTuples, which runs only if this update changed at least one row.
		boolean result =  ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,updateValues,strSelection, null)>0;
		if(result){
			// Joins folder and name with "/" unless the folder already ends in one, for both the
			// old and the new path. Example: strPath "/Docs", newPath "/Work", old name "A" and
			// new filename "B" give renameRelatedTuples("/Work/B", "/Docs/A"). The new name is
			// read from updateValues, so it has to be there under "filename".
			if(strPath.endsWith("/")){
				if(newPath.endsWith("/")){
					renameRelatedTuples(newPath+updateValues.get("filename"),strPath+strfileName,isfromworkspace);				
				}else{
					renameRelatedTuples(newPath+"/"+updateValues.get("filename"), strPath+strfileName,isfromworkspace);
				}
			}else{
				if(newPath.endsWith("/")){
					renameRelatedTuples(newPath+updateValues.get("filename"),strPath+"/"+strfileName,isfromworkspace);				
				}else{
					renameRelatedTuples(newPath+"/"+updateValues.get("filename"),strPath+"/"+strfileName,isfromworkspace);
				}
			}
			// The return value reflects only the direct update; whether any child rows were moved
			// does not change it.
			result = true;
		}
		return result;
	}
	/**
	 * Rewrites referencefolder for the rows of one listing at or below oldReferenceFolder,
	 * replacing that leading part with newReferencefolder. Returns true whenever the LIKE query
	 * found at least one row, even if the literal check then skipped all of them; an exception is
	 * printed and gives false.
	 */
	public boolean renameRelatedTuples(String newReferencefolder, String oldReferenceFolder,boolean isfromworkspace){
		boolean result = false;
		try{
			String isworkspacedata = "";
			if(isfromworkspace)
				isworkspacedata = "yes";
			else
				isworkspacedata = "no";
			String strWhereClause;
			// The old path plus "%" serves only as a rough prefix filter; exact matching is left
			// to the check inside the loop.
			strWhereClause = "isworkspace="+DatabaseUtils.sqlEscapeString(isworkspacedata) +" AND referencefolder LIKE ?";
			
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","filename"},
					strWhereClause, new String[]{oldReferenceFolder+"%"} , null);
            if (mCursor != null) {
                try {
                if(mCursor.getCount() > 0){
                	mCursor.moveToFirst();
                	do{
                		String tempReferenceFolder = mCursor.getString(1);
                		ContentValues cV = new ContentValues();
                		// LIKE in SQLite ignores ASCII case and treats "%" and "_" in the old path
                		// as wildcards, so rows it returns may not really start with
                		// oldReferenceFolder. This literal check keeps only the rows whose folder
                		// is the old path or lies below it.
                		if (tempReferenceFolder.equals(oldReferenceFolder) || tempReferenceFolder.startsWith(oldReferenceFolder + "/")) {
							// replace the leading old path literally
							String newFolder = newReferencefolder
									+ tempReferenceFolder.substring(oldReferenceFolder.length());
							// Example: with old "/Docs/A" and new "/Docs/B", a row in "/Docs/A/x"
							// moves to "/Docs/B/x", and a row in "/Docs/A" moves to "/Docs/B".
							cV.put("referencefolder", newFolder);
							// The update matches on referencefolder alone, so every row with that
							// exact folder value is rewritten in one call.
							ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,cV,"referencefolder = " + DatabaseUtils.sqlEscapeString(tempReferenceFolder), null);
						}
                	}while(mCursor.moveToNext());
                	mCursor.close();
                	result = true;
                }
                } finally {
                	mCursor.close();
                }
            }
		}catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}
	/**
	 * Update the given file record.
	 * 
	 * @return true if the record was successfully updated, false otherwise
	 */
	public boolean updateReferenceFolder(ContentValues updateValues, String referenceFolder, String strfileName,boolean isfromworkspace) {
		// Updates every row with this name and folder, whichever listing it belongs to; returns
		// true when at least one row changed.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referenceFolder);
		return ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,updateValues, strSelection, null)>0;
	}

	/**
	 * gets all entries for "fileinfo" table corresponding to
	 * the particular folder with "hasthumbnail" value "Y"
	 * @param strFolderPath The current directory
	 * @param strworkspace workspace value of the entries
	 */
	public Cursor getThumbnail(String strFolderPath,String strworkspace){
		Cursor mCursor = null;
        
		// Picks rows directly in the folder with hasthumbnail "Y" and the given isworkspace value,
		// ordered by the user's sort setting. The cursor is null if the query throws; otherwise
		// the caller must close it.
		String strSelection = "referencefolder="+DatabaseUtils.sqlEscapeString(strFolderPath)+" AND hasthumbnail="+DatabaseUtils.sqlEscapeString("Y")+" AND isworkspace="+DatabaseUtils.sqlEscapeString(strworkspace);
		
		String strSort = getSortString();
		
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{
				"_id","filename","lastmodifieddate","referencefolder","isworkspace"}, 
	            strSelection,
	            null,
	            strSort);
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
        return mCursor;
	
	}
	
	
	/**
	 * checks whether an entry with the given name and "isfolder" value "0"
	 * is present in the directory
	 * @param referencefolder The current directory
	 * @param filename name of the entry
	 */
	public boolean isDirectoryPresent(String referencefolder,String filename,boolean isfromWorkspace){
	   boolean bisgalllery = false;
	   String strSelection = "";
	   if(isfromWorkspace){
		   // Needs isfolder stored as the text "0" together with the name, folder and listing; any
		   // match gives true.
		   strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND isfolder="+DatabaseUtils.sqlEscapeString("0")+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("yes");
				
	   }else{
		   strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND isfolder="+DatabaseUtils.sqlEscapeString("0")+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND isworkspace="+DatabaseUtils.sqlEscapeString("no");
	   }
	   
	   try {
		   Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","hostid","version","isfolder","contentlength"},strSelection, null, null);
		   if (mCursor != null) {
		   mCursor.moveToFirst();
		   if (mCursor.getCount() > 0) {
	           bisgalllery=true;
	        }else{
	        	bisgalllery=false;
	        }
		   	mCursor.close();
		   }
	   } catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
	
	return bisgalllery;
	}
	
	/**
	 * get the date according to capdate
	 * @param referencefolder The current directory
	 * @param filename name of the file
	 */
	public Date getCapturedateForFile(String referencefolder,String filename){
		String capDate = "";
		Date newCapDate = null;
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		try {
	 		// Only the first matching row's value is used, from either listing.
	 		Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","capturedate"},strSelection, null, null);
	 		if (mCursor != null) {
	 		mCursor.moveToFirst();
	 		if (mCursor.getCount() > 0) {
	 			int columnindex = mCursor.getColumnIndex("capturedate");
	 			capDate = mCursor.getString(columnindex);
	        }
	 		mCursor.close();
	 		}
		} catch (Exception sqlex) {
		System.out.println("error in query :::"+sqlex);
		}
		
		// A null, empty or "0" capture date gives null.
		if(capDate != null && capDate.length() > 0 && !capDate.equals("0")){
			// Two stored forms are read. "Dt:" followed by yyyy/MM/dd in characters 3 to 12 is
			// parsed to that day. Any other value has its first seven characters parsed as
			// yyyy/MM, which gives the first day of that month. A parse failure is printed and
			// leaves the result null.
			if(capDate.startsWith("Dt:")){
				String newDate = capDate.substring(3, 13);
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
				try {
					newCapDate = format.parse(newDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				String newDate = capDate.substring(0, 7);
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
				try {
					newCapDate = format.parse(newDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return newCapDate;
	}
	/**
	 * checks whether a file present in the selected directory
	 * @param strHostID current host id 
	 * @param filename name of the file
	 * @param referencefolder The current directory
	 */
	public boolean isFilePresent(String strHostID,String referencefolder,String filename) {
	    boolean bisgalllery=false;
        
		// A match in either listing gives true.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		try {
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","hostid","version","isfolder","contentlength"},strSelection, null, null);
			if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                bisgalllery=true;
            }else{
            	bisgalllery=false;
            }
        	mCursor.close();
            }
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
		
		return bisgalllery;
	}
	
	public boolean isWorkspacepath(String referencefolder, String name){
		boolean bisgalllery=false;
        
		// Unlike isFilePresent, only workspace rows count.
		String strSelection = "isworkspace="+DatabaseUtils.sqlEscapeString("yes")+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND filename="+DatabaseUtils.sqlEscapeString(name);
		try {
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","hostid","version","isfolder","contentlength"},strSelection, null, null);
			if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                bisgalllery=true;
            }else{
            	bisgalllery=false;
            }
        	mCursor.close();
            }
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
		return bisgalllery;
	}
	/**
	 * checks whether "hasthumbnail" value is "Y"
	 * @param strHostID current host id 
	 * @param filename name of the file
	 * @param referencefolder The current directory
	 */
	public boolean isFileThumbPresent(String strHostID,String referencefolder,String filename) {
	    
		boolean bisgalllery=false;
        
		// True only when the entry's hasthumbnail is exactly "Y"; SQLite's default text comparison
		// is case-sensitive, so "y" does not match.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder)+" AND hasthumbnail="+DatabaseUtils.sqlEscapeString("Y");
		
		try {
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id","referencefolder","hostid","version","isfolder","contentlength"},strSelection, null, null);
			if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                bisgalllery=true;
            }else{
            	bisgalllery=false;
            }
        	mCursor.close();
            }
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
		}
		
		return bisgalllery;
	}
	
	
	/**
	 * Update the cache details against the given file record.
	 * 
	 * @return true if the record was successfully updated, false otherwise
	 */
	public boolean updateCacheDetails(ContentValues updateValues, String referenceFolder, String strfileName) {
		// Uses the same selection as updateFileDetails: every row with this name and folder, in
		// both listings. Returns true when at least one row changed.
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referenceFolder);
		return ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,updateValues, strSelection, null)>0;
	}
	
	/**
	 * Update the given file record.
	 * 
	 * @return true if the record was successfully updated, false otherwise
	 */
	public boolean updateFileDetails(ContentValues updateValues, String referenceFolder, String strfileName) {
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(strfileName)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referenceFolder);
		return ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,updateValues, strSelection, null)>0;
	}

	/**
	 * Returns true when none of fileNames already exists directly in referenceFolder, from either
	 * listing, comparing names case-insensitively. Example: "A.txt" and "b.TXT" in "/x" give
	 * referencefolder='/x' AND ( lower(filename)='a.txt' OR lower(filename)='b.txt' ).
	 */
	public boolean canWePaste(ArrayList<String> fileNames,String referenceFolder){
		boolean result;
		String strSelection = "referencefolder="
				+ DatabaseUtils.sqlEscapeString(referenceFolder);

		for (int i = 0; i < fileNames.size(); i++) {
			// The first name opens the parenthesis and later names are joined with OR, so the
			// folder test applies to the whole group.
			if (i == 0) {
				strSelection = strSelection + " AND (";
			} else {
				strSelection = strSelection + " OR ";
			}
			
			strSelection = strSelection + " lower("
					+ "filename" + ") " + "="
					+ DatabaseUtils.sqlEscapeString(fileNames.get(i).toLowerCase());
			
		}
		strSelection = strSelection + " )";
		try {
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,new String[]{"_id"},strSelection, null, null);
			if (mCursor != null && mCursor.getCount()>0) {
				mCursor.close();
				result = false;
	        }else{
	        	if (mCursor != null) {
	        		mCursor.close();
	        	}
	        	result = true;
	        }
		} catch (Exception sqlex) {
			System.out.println("error in query :::"+sqlex);
			// A failing query returns false, the same answer as a name clash.
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Copies the named columns of the first row that matches the name and folder into a map keyed
	 * by column name. Each column is read by name, so the column order does not matter. Returns
	 * null when the resolver gives no cursor.
	 */
	public HashMap<String, String> getFileDetails(String referencefolder,String filename){
		HashMap<String, String> details = null;
		String strSelection = "filename="+DatabaseUtils.sqlEscapeString(filename)+" AND referencefolder="+DatabaseUtils.sqlEscapeString(referencefolder);
		int index=0;
		String temp="";
		try {
			// A null projection fetches every column, including filecount and downloadpagecount,
			// which the other lookups here never read.
			Cursor mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI,null,strSelection, null, null);
            if (mCursor != null) {
                try {
                mCursor.moveToFirst();
                details = new  HashMap<String, String>();
                index = mCursor.getColumnIndex("filename");
    			temp = mCursor.getString(index);            
                details.put("filename", temp);
                
                index = mCursor.getColumnIndex("filetype");
    			temp = mCursor.getString(index);            
                details.put("filetype", temp);
                
                index = mCursor.getColumnIndex("filecount");
    			temp= mCursor.getString(index);
    			details.put("filecount", temp);
    			
    			index = mCursor.getColumnIndex("contentlength");
    			temp = mCursor.getString(index);            
                details.put("contentlength", temp);
                
                index = mCursor.getColumnIndex("downloadpagecount");
    			temp = mCursor.getString(index);            
                details.put("downloadpagecount", temp);
                
                index = mCursor.getColumnIndex("hostid");
    			temp=mCursor.getString(index);
    			details.put("hostid", temp);
    			
    			index = mCursor.getColumnIndex("isfolder");
    			temp=mCursor.getString(index);
    			details.put("isfolder", temp);
    			
				index = mCursor.getColumnIndex("referencefolder");
				temp=mCursor.getString(index);
				details.put("referencefolder", temp);
				
				index = mCursor.getColumnIndex("version");
				temp=mCursor.getString(index);
				details.put("version", temp);
				
				index = mCursor.getColumnIndex("shared");
				temp=mCursor.getString(index);
				details.put("shared", temp);
				
				index = mCursor.getColumnIndex("lastmodifieddate");
				temp=mCursor.getString(index);
				details.put("lastmodifieddate", temp);
				
				index = mCursor.getColumnIndex("insertiondate");
				temp=mCursor.getString(index);
				details.put("insertiondate", temp);
				
				index = mCursor.getColumnIndex("hasthumbnail");
				temp=mCursor.getString(index);
				details.put("hasthumbnail", temp);
				
				index = mCursor.getColumnIndex("device");
				temp=mCursor.getString(index);
				details.put("device", temp);
				
				index = mCursor.getColumnIndex("currentdevice");
				temp=mCursor.getString(index);
				details.put("currentdevice", temp);
				
				index = mCursor.getColumnIndex("devicetype");
				temp=mCursor.getString(index);
				details.put("devicetype", temp);
				
				index = mCursor.getColumnIndex("devicereferencefolder");
				temp=mCursor.getString(index);
				details.put("devicereferencefolder", temp);
				
				index = mCursor.getColumnIndex("filecacheidentifier");
				temp=mCursor.getString(index);
				details.put("filecacheidentifier", temp);
				
            mCursor.close();
            } finally {
            	mCursor.close();
            }
            }
		} catch (Exception e) {
			System.out.println("error in query :::"+e);
		}
		return details;
	}
}
