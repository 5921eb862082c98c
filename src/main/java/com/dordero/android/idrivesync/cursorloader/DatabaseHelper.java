/*
 * Creates and upgrades the SQLite file idrivesyncdb.db, with the schema version supplied by the
 * caller. onCreate builds nine tables whose columns are all text, most of them not null. onUpgrade
 * drops seven tables, adds an isworkspace column to favinfo and reruns onCreate. As a result, data
 * in the dropped tables is lost, while favinfo and checksuminfo keep their rows.
 */
package com.dordero.android.idrivesync.cursorloader;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Constructor that is used to create and complete database
	 */
	public DatabaseHelper (Context context, int strVersionCode) {
		
		// Opening with a version higher than the stored one makes SQLiteOpenHelper call onUpgrade;
		// a new file triggers onCreate instead.
		super (context, "idrivesyncdb.db" ,null, strVersionCode );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
				
			// Locking is turned off for the batch of create statements and turned back on in the
			// finally block, even when a statement fails.
			db.setLockingEnabled(false);
			 /* Create table for list of files/folder available in server for a user */
			db.execSQL("create table fileinfo(_id integer primary key autoincrement,"+
					"filename text not null,"+
					"filetype text not null, "+
					"filecount text not null,"+
					"contentlength text not null,"+
					"downloadpagecount text not null,"+
					"hostid text not null,"+
					"isfolder text not null,"+
					"referencefolder text not null,"+
					"version text not null,"+
					"shared text not null,"+
					"lastmodifieddate text not null,"+
					"insertiondate text not null,"+
					"hasthumbnail text not null,"+
					"device text not null,"+
					"currentdevice text not null,"+
					"devicetype text not null,"+
					"devicereferencefolder text not null,"+
					"outofthebox text not null,"+
					"filecacheidentifier text not null,"+
					"capturedate text not null,"+
					"isworkspace text not null );" );
			
			/* Create table for search result of files/folder in all devices */
			db.execSQL("create table searchinfo(_id integer primary key autoincrement,"+
					"filename text not null,"+
					"referencefolder text not null, "+
					"contentlength text not null,"+
					"lastmodifieddate text not null,"+
					"version text not null,"+
					"hasthumbnail text not null,"+
					"filetype text not null,"+
					"isworkspace text not null,"+
					"shared text not null  );" );
						 
			/* Create table for uploading information */
			db.execSQL("create table uploadinfo(_id integer primary key autoincrement,"+
					"uploadfilename text not null,"+
					"uploadfilepath text not null,"+
					"uploaddestpath text not null,"+
					"uploadfileornt text not null,"+
					"uploadfilesize text not null,"+
					"uploadstatus text not null,"+
					"uploadid text ,"+
					"uploadauth text ,"+
					"uploaddatetime text not null,"+
					"isworkspace text not null);" );
			
			/* Create table for camera information*/
			db.execSQL("create table camerainfo(_id integer primary key autoincrement," +
					"status text not null,"+
					"filePath text not null,"+ 
					"uploadid text ," +
					"uploadauth text ," +
					"checksum text not null);");
			
			/* Create table for download information */
			db.execSQL("create table downloadinfo(_id integer primary key autoincrement,"+
					"filename text not null,"+
					"referencefolder text not null, "+
					"downloaddestfilepath text not null,"+
					"downloadfileversion text not null,"+
					"downloadfilestatus text not null,"+
					"downloadsrcfilepath text not null,"+
					"isworkspace text not null );" );
			

			/* Create table for workspace information */
			db.execSQL("create table workspaceinfo(_id integer primary key autoincrement,"+
					"displayname text not null,"+
					"status text not null,"+
					"permission text not null,"+
					"subaccount text not null,"+
					"subacctpass text not null,"+
					"workspacepath text not null,"+
					"ownername text not null);" );
			
			
			/* Create table for List of folders and files marked as favorites */
			db.execSQL("create table if not exists favinfo(_id integer primary key autoincrement,"+
					"filename text not null,"+
					"referencefolder text not null, "+
					"contentlength text not null,"+
					"lastmodifieddate text not null,"+
					"hasthumbnail text not null,"+
					"isFav text not null,"+
					"status text not null,"+
					"version text not null,"+
					"filetype text not null,"+
					"isworkspace text not null );");
			
			// Uses if not exists, like favinfo, so when onUpgrade reruns onCreate this table and
			// its rows survive, since onUpgrade does not drop them.
			db.execSQL("create table if not exists checksuminfo(_id integer primary key autoincrement," +
					"checksum text not null,"+
					"filepath text not null," +
					"lmd text not null);");
			
			db.execSQL("create table cacheinfo(_id integer primary key autoincrement,"+
					"filename text not null,"+
					"isFav text not null,"+
					"filecacheidentifier text not null,"+
					"referencefolder text not null);");
			
			Log.e("table crates", "table crates");
			System.out.println("successfully created all the tables.....");
			
		} catch (Exception e) {	
			// Any exception stops the remaining create statements; it is printed and not rethrown,
			// so the caller sees onCreate return normally.
			System.out.println("error on create method.....");
		}
		
		finally {
			db.setLockingEnabled(true);
		}
	}

	
	
	/**
	 * Upgrades discard data rather than migrate it: the listed tables are dropped whatever
	 * oldVersion and newVersion are, and onCreate builds them again empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.w ("IDriveSync", "Upgrading database from version " +
				oldVersion + " to " + newVersion + ", which will destroy all old data");
		
		/* Drop existing tables */
		db.execSQL("DROP TABLE IF EXISTS fileinfo");
		db.execSQL("DROP TABLE IF EXISTS searchinfo");
		db.execSQL("DROP TABLE IF EXISTS copyinfo");
		db.execSQL("DROP TABLE IF EXISTS uploadinfo");
		db.execSQL("DROP TABLE IF EXISTS camerainfo"); 
		db.execSQL("DROP TABLE IF EXISTS downloadinfo");
		db.execSQL("DROP TABLE IF EXISTS workspaceinfo");
		
		// Alter the favinfo table. If the column exists, it returns
		// exception and will be ignored
		try {
			// Existing favinfo rows receive the column default, so favinfo, which onCreate only
			// creates if it is missing, gains the isworkspace column that its create statement
			// defines.
			String strAlterTable = 
						"ALTER TABLE favinfo ADD COLUMN isworkspace TEXT DEFAULT no";

			db.execSQL(strAlterTable);
		} catch (SQLException e) {
			// SQLite rejects adding a column that already exists, which happens when favinfo was
			// created with it; the error is logged and the upgrade continues.
			Log.e("DatabaseHelper", "column exist");
		}
		
		/* Create New tables */
		onCreate(db);
		
	}

}
