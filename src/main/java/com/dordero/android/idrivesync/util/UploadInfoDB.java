/*
 * Wraps the upload-info table behind helper methods. Every call goes through the context's
 * ContentResolver at UPLOAD_INFO_URI. Selections are built by joining column names with values
 * quoted by DatabaseUtils.sqlEscapeString, and no selection arguments are passed. Rows are keyed
 * by local file path and carry a status string; status "0" selects the rows counted by
 * getTotalFileCount and returned by getNextUploadFilePath. Most query methods catch SQLException,
 * print it and fall back to null, zero or an empty result. Count and lookup methods close their
 * own cursors, but getAllUploadedFiles hands its open cursor to the caller.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadInfoDB extends DBAdapter{
	
	/**
	 * Context whose ContentResolver every method uses; it is set only by the constructor.
	 */
	Context ctx;

	public UploadInfoDB(Context ctx) {
		this.ctx=ctx;
	}
	
	public Uri insertUploadInfo(ContentValues values) {
		return ctx.getContentResolver().insert(IDriveSyncContentProvider.UPLOAD_INFO_URI, values);
	}
	
	public int deleteUploadTable() {
		return ctx.getContentResolver().delete(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, null);
	}
	
	/**
	 * Deletes a row only when all three match: the path, status "0", and _id equal to pos, which
	 * is quoted as text (pos 7 gives _id='7'). Returns the number of rows deleted, so a mismatch
	 * on any one condition gives 0.
	 */
	public int deleteUploadTableData(String strFilePath, int pos){
		
		int delCount = 0;
		
		String strSelection = "uploadfilepath" + "="
		+ DatabaseUtils.sqlEscapeString(strFilePath) + " AND "
		+ "uploadstatus" + "="
		+ DatabaseUtils.sqlEscapeString("0") + " AND " + "_id" + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(pos));
		
		delCount = ctx.getContentResolver().delete(IDriveSyncContentProvider.UPLOAD_INFO_URI, strSelection, null);
		
		return delCount;
	}
	
	/**
	 * Removes every row whose status equals strStatus, whatever its path, and returns how many
	 * went.
	 */
	public int deleteUploadTableDataForQuotaFull(String strStatus) {

		int delCount = 0;

		String strSelection = "uploadstatus" + "="
				+ DatabaseUtils.sqlEscapeString(strStatus);

		delCount = ctx.getContentResolver().delete(IDriveSyncContentProvider.UPLOAD_INFO_URI, strSelection, null);

		return delCount;
	}
	
	/**
	 * The cursor is returned open and sorted by file name without regard to case, so the caller
	 * must close it. It is null if the query threw SQLException.
	 */
	public Cursor getAllUploadedFiles(String strUploadStatus) {
		
		Cursor dbCursor = null;
		
		String strSelection = "uploadstatus" + "="
		+ DatabaseUtils.sqlEscapeString(strUploadStatus);
		
		String strSort = "uploadfilename" + " COLLATE NOCASE";
		
		try {
			
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, strSort);
			
			
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}
		
		return dbCursor;
	}
	
	
	/**
	 * Counts rows with status "0" from the cursor's row count. If the query returned null, close()
	 * in the finally block throws and the empty catch absorbs it, leaving 0.
	 */
	public int getTotalFileCount() {
		
		Cursor dbCursor = null;
		
		int totalFileCount = 0;
		
		String strSelection = "uploadstatus" + "="
				+ DatabaseUtils.sqlEscapeString("0");
		
		try {
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
			if (dbCursor != null && dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				totalFileCount = dbCursor.getCount();
			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return totalFileCount;
	}
	
	/**
	 * Counts every row in the table, whatever its status.
	 */
	public int getTotalFileForUpload() {
		
		Cursor dbCursor = null;
		
		int totalFileCount = 0;
		
		try {
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, null, null, null);
			if (dbCursor != null && dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				totalFileCount = dbCursor.getCount();
			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return totalFileCount;
	}

	
	/**
	 * The list is created before the query, so an SQLException still returns an empty list rather
	 * than null. No sort order is passed, and a path stored in several rows appears once per row.
	 */
	public ArrayList<String> getFilePathForStatus(String strUploadStatus) {
		Cursor dbCursor = null;
		ArrayList<String> file_path = null;
		
		String strSelection = "uploadstatus" + "="
		+ DatabaseUtils.sqlEscapeString(strUploadStatus);
		
		try {
			file_path = new ArrayList<String>();
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
			if (dbCursor != null && dbCursor.moveToFirst()) {
				
				do {
					int pathcolumnindex = dbCursor
							.getColumnIndex("uploadfilepath");
					String strpath = dbCursor.getString(pathcolumnindex);
					
					file_path.add(strpath);
				} while (dbCursor.moveToNext());
			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return file_path;
	}
	
	/**
	 * Same count as getTotalFileCount but for any status, and it catches every Exception rather
	 * than only SQLException, returning 0.
	 */
	public int getTotalCountOfFilesToBeUploaded(String strUploadStatus) {
		
		Cursor dbCursor = null;
		
		int totalFileCount = 0;
		
		String strSelection = "uploadstatus" + "="
				+ DatabaseUtils.sqlEscapeString(strUploadStatus);
		
		try {
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
			
			if(dbCursor != null) {
				if(dbCursor.moveToFirst()){
					totalFileCount = dbCursor.getCount();
				}
			}
			
		} catch (Exception sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return totalFileCount;
	}
	
	
	/**
	 * Sets time, status and destination on every row with this path. Returns true when at least
	 * one row changed, false when the path is absent.
	 */
	public boolean updateUploadDateTime(String strPath, String strDate, String status, String strDestPath){
		
		ContentValues args = new ContentValues();
		args.put("uploaddatetime", strDate);
		args.put("uploadstatus", status);
		args.put("uploaddestpath", strDestPath);
		
		String strSelection = "uploadfilepath" + "="
				+ DatabaseUtils.sqlEscapeString(strPath);
		
		int nReturnValue = ctx.getContentResolver().update(IDriveSyncContentProvider.UPLOAD_INFO_URI, args, strSelection, null);
				
		return nReturnValue > 0;
	}
	
	/**
	 * Sorting by _id ascending makes the first row the status-"0" row with the lowest id. If rows
	 * 4 and 9 qualify, row 4's path is returned. Returns null when none qualify.
	 */
	public String getNextUploadFilePath() {
		
		Cursor dbCursor = null;
		
		String strSort = "_id";
		
		String file_path = null;
		
		String strSelection = "uploadstatus" + "="
		+ DatabaseUtils.sqlEscapeString("0");
		
		try {
			
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, strSort);
			if (dbCursor != null && dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				int pathcolumnindex = dbCursor
						.getColumnIndex("uploadfilepath");
				file_path = dbCursor.getString(pathcolumnindex);
				
			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}  finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return file_path;
	}
	
	/**
	 * Reads the uploadstatus column of the first row for the path, in whatever order the provider
	 * returns since no sort is given. Returns null when no row matches.
	 */
	public String getDownloadStatusForPath(String filepath) {
		Cursor dbCursor = null;
		String status = null;
		
		String strSelection = "uploadfilepath" + "="
		+ DatabaseUtils.sqlEscapeString(filepath);
		
		try {
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
			if (dbCursor != null && dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				int statusColumnIndex = dbCursor
						.getColumnIndex("uploadstatus");
				status = dbCursor.getString(statusColumnIndex);
				
			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		} finally {
			try {
				dbCursor.close();
			}catch(Exception e) {
				
			}
		}
		return status;
	}
	
	
	/**
	 * Fills the map from the lowest-_id row matching both path and status, using the keys
	 * filename, filesize, uploadpath, fileornt and isfromworkspace. The map itself is never null.
	 */
	public HashMap<String, String> getFileDetailsForPath(String filepath, String Status) {
		
	Cursor dbCursor = null;
	HashMap<String, String> fileDetailsMap = new HashMap<String, String>();
		
		String strSelection = "uploadfilepath" + "="
		+ DatabaseUtils.sqlEscapeString(filepath) + " AND " + "uploadstatus" + "=" + DatabaseUtils.sqlEscapeString(Status);
		
		String strSort = "_id";
		
		try {
			dbCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, strSort);
			if (dbCursor != null) {
				
				dbCursor.moveToFirst();
				
				int fileNameColumnIndex = dbCursor
				.getColumnIndex("uploadfilename");
				
				int fileSizeColumnIndex = dbCursor
				.getColumnIndex("uploadfilesize");
				
				int fileUploadPathIndex = dbCursor
				.getColumnIndex("uploaddestpath");
				
				int fileOrntIndex = dbCursor
				.getColumnIndex("uploadfileornt");
				
				int workspaceIndex = dbCursor
				.getColumnIndex("isworkspace");
				
				fileDetailsMap.put("filename", dbCursor.getString(fileNameColumnIndex));
				fileDetailsMap.put("filesize", dbCursor.getString(fileSizeColumnIndex));
				fileDetailsMap.put("uploadpath", dbCursor.getString(fileUploadPathIndex));
				fileDetailsMap.put("fileornt", dbCursor.getString(fileOrntIndex));
				//adding fromworkspace info
				fileDetailsMap.put("isfromworkspace", dbCursor.getString(workspaceIndex));
				
			}
		} catch (SQLException sqlex) {
				System.out.println("error in query :::" + sqlex);
		} finally {
			try {
	        	dbCursor.close();
	        }catch(Exception e) {
	        	
	        }
		
		}
		return fileDetailsMap;
	}
	
	/**
	 * True only when a row matches path, status and destination together. Any exception, or a null
	 * cursor, yields false.
	 */
	public boolean isFilePresent(String filepath, String status, String uploadPath){
		boolean isFileExist = false;
		
		String strSelection = "uploadfilepath" + "="
		+ DatabaseUtils.sqlEscapeString(filepath) + " AND " + "uploadstatus" + "=" + DatabaseUtils.sqlEscapeString(status) + " AND " 
		+ "uploaddestpath" + "=" + DatabaseUtils.sqlEscapeString(uploadPath);
		
		Cursor mCursor;
		try {
			mCursor = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
			if(mCursor != null) {
				mCursor.moveToFirst();
				if(mCursor.getCount() > 0) {
					isFileExist = true;
				} else {
					isFileExist = false;
				}
				mCursor.close();
			}
		} catch (Exception sqlex) {
				System.out.println("error in query :::" + sqlex);
		}
		
		return isFileExist;
		
	}
	
	/**
	 * Applies the caller's values to every row with this path and returns the number of rows
	 * updated.
	 */
	public int updateRow(String filePath, ContentValues values) {

		String strSelection = "uploadfilepath" + " = " + DatabaseUtils.sqlEscapeString(filePath);

		int nReturnValue = ctx.getContentResolver().update(IDriveSyncContentProvider.UPLOAD_INFO_URI, values, strSelection, null);
		return nReturnValue;
	}
	
	/**
	 * The argument named checksum is compared with uploadfilepath. Picks the first row whose
	 * status differs from the given one and copies its uploadid and uploadauth; progress stays 0.
	 * Returns null if nothing matches. Exceptions are not caught here.
	 */
	public UploadStatus getUploadIdForFilePath(String checksum, String status) {
		String strSelection = "uploadfilepath" + " = " + DatabaseUtils.sqlEscapeString(checksum);
		strSelection += " AND " + "uploadstatus" + " <> " + DatabaseUtils.sqlEscapeString(status);
		Cursor query = ctx.getContentResolver().query(IDriveSyncContentProvider.UPLOAD_INFO_URI, null, strSelection, null, null);
		UploadStatus uploadStatus = null;
		if (query != null && query.moveToFirst()) {
			uploadStatus = new UploadStatus();
			uploadStatus.uploadID = query.getString(query.getColumnIndex("uploadid"));
			uploadStatus.uploadAuth = query.getString(query.getColumnIndex("uploadauth"));
		}
		if (query != null) {
			query.close();
		}
		return uploadStatus;
	}
	
}
