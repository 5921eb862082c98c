/*
 * Wraps the favorites table behind IDriveSyncContentProvider.FAV_INFO_URI, where a row is
 * identified by its "filename" plus the folder in "referencefolder". Most methods build a
 * selection with literal values escaped by DatabaseUtils.sqlEscapeString and call the
 * ContentResolver of the context given at construction. Renames update the matching row first and
 * then rewrite the folder prefix of every row stored underneath it. Query errors are printed and
 * turn into null, false or "no" instead of propagating. The cache update is the exception, writing
 * to FILE_INFO_URI instead.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

public 	class 	FavInfoDB extends DBAdapter	
{
	/**
	 * Context captured once; every query, insert, update and delete goes through its
	 * ContentResolver.
	 */
	Context ctx;
	public FavInfoDB(Context context)
	{
		this.ctx = context;
	}
	
	public Uri insertFileInfo(ContentValues initialFileValues) 
	{
         return ctx.getContentResolver().insert(IDriveSyncContentProvider.FAV_INFO_URI, initialFileValues);
     }
	
	/**
	 * With a null selection the provider is asked to delete every favorites row; returns the count
	 * deleted.
	 */
	public int deleteFileTable()
	{
		return ctx.getContentResolver().delete(IDriveSyncContentProvider.FAV_INFO_URI, null, null);
	}
	
	public int deleteFileTableData(String strPath,String strFilename)
	{
	       String strSelection = "filename" + "=" + DatabaseUtils.sqlEscapeString(strFilename)+ " AND " 
	        +"referencefolder" +"="+ DatabaseUtils.sqlEscapeString(strPath);
		return ctx.getContentResolver().delete(IDriveSyncContentProvider.FAV_INFO_URI,strSelection,null);
	}
	
	/**
	 * Returns all rows sorted case-insensitively by filename, or null if the query threw an
	 * SQLException; callers own and must close the cursor.
	 */
	public Cursor getAllFiles() 
	{
		Cursor c =null;
	    String strSort = "filename" + " COLLATE NOCASE"; 
	    try
        {
            c=ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,null,
                                                    null,null,strSort);

        }
        catch (SQLException sqlex)
        {
            System.out.println("error in query :::"+sqlex);
        }
       return c;
	}
	
	/**
	 * Matches rows whose status is exactly "finished" or "failed", sorted like getAllFiles.
	 */
	public Cursor getSelectedFiles()
	{
		Cursor c =null;
		String where = null;
		String strSort = "filename" + " COLLATE NOCASE";
		where = "status" +" = "+ DatabaseUtils.sqlEscapeString("finished");
		where+=" OR "+ "status" +" = "+ DatabaseUtils.sqlEscapeString("failed");
		
        try
        {
            c=ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,null,
                                                    where,null,strSort);
        }
        catch (SQLException sqlex)
        {
            System.out.println("error in query :::"+sqlex);
        }
       return c;
	}
	
	public boolean updateFileDetailsForRename(ContentValues values, String strPath,String newPath,String strFileName)
	{
		String strSelection = "filename" + "=" + DatabaseUtils.sqlEscapeString(strFileName)+ " AND " 
        +"referencefolder" +"="+ DatabaseUtils.sqlEscapeString(strPath);
	
		boolean result;
		
        // The return value reflects only this single-row update; the folder-prefix rewrite that
        // follows runs regardless and its outcome is ignored.
        if(ctx.getContentResolver().update(IDriveSyncContentProvider.FAV_INFO_URI,values,strSelection,null) > 0)
        	result = true;
        else
        	result = false;
        
        //update related folder data with new names for all related tuples. 
        if(strPath.endsWith("/"))
        {
        	// Paths are joined with exactly one "/". For example, strPath "/docs", strFileName
        	// "a", newPath "/work" and new filename "b" give old folder "/docs/a" and new folder
        	// "/work/b".
        	if(newPath.endsWith("/"))
        	renameRelatedTuples(newPath+values.get("filename"), strPath+strFileName);
        	else
        	renameRelatedTuples(newPath+"/"+values.get("filename"), strPath+strFileName);
        }
        	
        else
        {
        	if(newPath.endsWith("/"))
        	renameRelatedTuples(newPath+values.get("filename"),strPath+"/"+ strFileName);
        	else
        	renameRelatedTuples(newPath+"/"+values.get("filename"),strPath+"/"+ strFileName);
        }

		return result;
	}
	

	   /**
	    * Moves every row stored in oldReferenceFolder or any subfolder of it so it sits under
	    * newReferencefolder. Returns true when the LIKE query matched at least one row, even if
	    * the exact-folder filter then skipped them all.
	    */
	   public boolean renameRelatedTuples(String newReferencefolder,String oldReferenceFolder)
	    {

	        boolean result = false;
	        Cursor query = null;
	        try {
	            //oldReferenceFolder may contain escape sequences. So escape it.
	            String sqlEscapeString = DatabaseUtils.sqlEscapeString(oldReferenceFolder);
	            //result will have single quote at beginning and end. Clean it off
	            sqlEscapeString = sqlEscapeString.substring(1, sqlEscapeString.length()-1);
	            String strSelection = "referencefolder"+" LIKE ?";
	            // The LIKE pattern is a bound argument, so only its "%" suffix acts as a wildcard.
	            // It matches too widely, e.g. "/docs/ab" for old folder "/docs/a", and the check
	            // below narrows it.
	            query = ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,new String[]{"_id","referencefolder","filename"}, strSelection, new String[]{oldReferenceFolder+"%"}, null);
	            if(query != null && query.getCount() > 0) {
	               query.moveToFirst();
	               do {
	                    String tempReferenceFolder = query.getString(1);
	                    ContentValues cV = new ContentValues();
	                    // Keeps only the folder itself or true descendants. With old "/docs/a" and
	                    // new "/work/b", "/docs/a/x" becomes "/work/b/x", while "/docs/ab" is left
	                    // unchanged.
	                    if (tempReferenceFolder.equals(oldReferenceFolder) || tempReferenceFolder.startsWith(oldReferenceFolder + "/")) {
	                        //replace the old prefix literally; folder names may contain regex characters
	                        String newFolder = newReferencefolder + tempReferenceFolder.substring(oldReferenceFolder.length());
	                        cV.put("referencefolder",newFolder);
	                        ctx.getContentResolver().update(IDriveSyncContentProvider.FAV_INFO_URI, cV,
	                                "referencefolder" + " = " + DatabaseUtils.sqlEscapeString(tempReferenceFolder), null);
	                    }
	               } while (query.moveToNext());
	               // Set only after the loop finishes without an exception, so a failure in the
	               // middle leaves earlier rows already rewritten and returns false.
	               result = true;
	            }
	        } catch(Exception ex) {
	          System.out.println(ex);
	        } finally {
	          if (query != null)
	            query.close();
	        }
	       return result;
	    }
	   
	public boolean updateFileDetails(ContentValues values, String strCommonPath,String strFileName1)
	{
		String strSelection = "filename" + "=" + DatabaseUtils.sqlEscapeString(strFileName1) + " AND "
				+"referencefolder" + "=" + DatabaseUtils.sqlEscapeString(strCommonPath);
	
       return ctx.getContentResolver().update(IDriveSyncContentProvider.FAV_INFO_URI,values,strSelection,null) > 0;
	}
	
	
	  /**
	   * Rows with hasthumbnail "Y" whose isworkspace equals the given value, sorted
	   * case-insensitively; null on SQLException.
	   */
	  public Cursor getThumbnails(String strworkspace)
	  {
	      Cursor c =null;
	      String strSort = "filename" + " COLLATE NOCASE";
	      String strSelection = "hasthumbnail" +"="+ DatabaseUtils.sqlEscapeString("Y")+ " AND " +"isworkspace" +"="+ DatabaseUtils.sqlEscapeString(strworkspace); 
	      try
	      {
	          c=ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,null,
	          		strSelection,null,strSort);
	      }
	      catch (SQLException sqlex)
	      {
	          System.out.println("error in query :::"+sqlex);
	      }
	     return c;
	  }	
	
	
	
	  public boolean isGalleryEnabled() 
	  {
	       boolean bisgalllery = false;
	       String strSelection = "hasthumbnail" +"="+ DatabaseUtils.sqlEscapeString("Y");
	       try
	       {
	          Cursor mCursor =ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,null,
	        		  			strSelection,null,null);
	          // A null cursor throws here and is caught below, so the method then reports false.
	          if(mCursor.getCount() > 0)
	               bisgalllery  =  true;
	          else
	               bisgalllery  =  false;
	          mCursor.close();
	       }
	       catch (Exception sqlex)
	       {
	           System.out.println("error in query :::"+sqlex);
	       }
	      return bisgalllery;
	  }
	  /**
	   * Returns the string "yes" when a row exists for this folder and filename, otherwise "no",
	   * including when the query fails.
	   */
	  public String getStarValue(String fileName, String referenceFolder) {
		   String starValue = "no";
	       String strSelection = "referencefolder"+ "="+DatabaseUtils.sqlEscapeString(referenceFolder) + " AND "+"filename"+ "="+DatabaseUtils.sqlEscapeString(fileName);
	       try
	       {
	          Cursor mCursor =ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,new String[] { "_id" }, 
	        		  			strSelection,null,null);
	          if(mCursor != null && mCursor.getCount() > 0) {
	        	  starValue = "yes";
	          }
	          if(mCursor != null)
	        	  mCursor.close();
	       }
	       catch (Exception sqlex)
	       {
	           System.out.println("error in query :::"+sqlex);
	       }
	      return starValue;
	  }
	  
	   public boolean isFilePresent(String referencefolder,String filename) 
	  {
	       boolean bisgalllery = false;
	       String strSelection = "filename" +"="+ DatabaseUtils.sqlEscapeString(filename) +" AND "+ "referencefolder"+ "="+DatabaseUtils.sqlEscapeString(referencefolder);
	       	 try
	       	 {
	       	   Cursor  mCursor =ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,new String[] { "_id" }, 
	          		  			strSelection,null,null);
	       	   if(mCursor != null)
	       	   {
	       		mCursor.moveToFirst();
	       	    if(mCursor.getCount() > 0)
	               bisgalllery  =  true;
	            else
	               bisgalllery  =  false;
	       	   mCursor.close();
	       	   }
	       	 }
	         catch (Exception sqlex)
	         {
	             System.out.println("error in query :::"+sqlex);
	         }
	      return bisgalllery;
	  }
	  
	  /**
	   * Sorting by _id makes the chosen row the earliest inserted one with the given status. The
	   * result is its folder and filename joined by a single "/", or null when no row matches.
	   */
	  public String getNextDownloadPath(String status)
	  {
			Cursor c = null;
			String strSort = "_id";
			String strSelection = "status" +"="+DatabaseUtils.sqlEscapeString(status);
	        String path = null;
			try
			{
				c = ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI,null,
                        strSelection,null,strSort);
				 if(c != null && c.getCount()> 0)
				 {
					 c.moveToFirst();
					int columnIndex = c.getColumnIndex("referencefolder");		
					String parent = c.getString(columnIndex);
					
					columnIndex = c.getColumnIndex("filename");		
					String filename = c.getString(columnIndex);
					
					if(parent.endsWith("/"))
						path = parent+filename;
					else
						path = parent+"/"+filename;
				 }
			}
			catch (SQLException sqlex)
			{
				  System.out.println("error in query :::"+sqlex);
			}
	        finally
	        {
	        	try
	        	{
	        		// Inside its own try, so a null cursor or a close failure is silently ignored.
	        		c.close();
	        		}
	        	catch(Exception e)
	        	{
	        		
        	}
	        }
			return path;
		  
	  }
	  
	 public String getDownloadStatusForPath(String fullPath) {

		Cursor c = null;
		// Splits the path on its last "/". For "/a/b.txt", the filename is "b.txt", lastIndexOf
		// finds it at 3, and the parent is "/a". For "/b.txt", the parent is empty and becomes
		// "/".
		String filename = fullPath.substring(fullPath.lastIndexOf("/") + 1);
		// lastIndexOf(filename) finds the last occurrence of the name text, which for a normal
		// path is the segment after the final "/".
		String parent = fullPath.substring(0, fullPath.lastIndexOf(filename) - 1);
		if (parent.equals(""))
			parent = "/";
		String status = null;
		String strSort = "_id";
		String strSelection = "referencefolder" + "=" + DatabaseUtils.sqlEscapeString(parent) + " AND " + "filename" + "=" + DatabaseUtils.sqlEscapeString(filename);
		try {
			c = ctx.getContentResolver().query(IDriveSyncContentProvider.FAV_INFO_URI, null, strSelection, null, strSort);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int columnIndex = c.getColumnIndex("status");
				status = c.getString(columnIndex);
			}
		}

		catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				c.close();
			} catch (Exception e) {

			}
		}
		return status;

	}
	 
	   /**
	    * Same filename and folder selection as the other updates, but applied to FILE_INFO_URI
	    * rather than the favorites URI; true when at least one row changed.
	    */
	   public boolean updateCacheDetails(ContentValues values, String referenceFolder,String strFileName)
	    {
	      
	        String strSelection = "filename" + "=" + DatabaseUtils.sqlEscapeString(strFileName) + " AND " +"referencefolder" + "=" + DatabaseUtils.sqlEscapeString(referenceFolder);
	    
	       return ctx.getContentResolver().update(IDriveSyncContentProvider.FILE_INFO_URI,values,strSelection,null) > 0;
	    }

}
