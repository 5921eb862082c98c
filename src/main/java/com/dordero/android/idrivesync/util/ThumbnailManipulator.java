/*
 * Edits cached thumbnail images on external storage in place by rotating, deleting, copying and
 * renaming them. Two cache layouts are addressed. Intermediate thumbnails live under
 * files/Thumbnails, with a per-subaccount folder when the call comes from a workspace, and are
 * named by a file ID. Small and tiny thumbnails live under cachefu/image_cache and are named by
 * passing a URL from Utility.getImageURL through MD5.md5; that URL is built from a name derived
 * from the common path, file name and last-modified timestamp. Rotation decodes the file, rotates
 * it with rotateBitmap and overwrites the same path as PNG through saveBitmapToFile.
 */
package com.dordero.android.idrivesync.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ThumbnailManipulator {
	
	
	/**
	 * Removes the intermediate thumbnail named fileID. The subaccount folder is used only when
	 * isfromworkspace is true, a missing or unreadable file is skipped, and the boolean result of
	 * delete is ignored.
	 */
	public static void deleteIntermediateThumbnail(Activity myCon, String fileID, boolean isfromworkspace)
	{
		File target_root_directory = null;
		File target_file = null;
		File root = android.os.Environment.getExternalStorageDirectory();
		String strSubaccountUsername = "";
		String strPath = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		// With no stored subaccount this is an empty string, so the workspace path ends in
		// "Thumbnails/". File drops the trailing separator, which gives the same folder as the
		// non-workspace branch.
		strSubaccountUsername = settings.getString("subusername","");
		
		if(isfromworkspace)
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" + "Thumbnails/" + strSubaccountUsername);
		}
		else
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" +"Thumbnails");
		}
		
		// Concatenating the File uses its path string, so the result is the directory above joined
		// to fileID.
		strPath = target_root_directory + "/" + fileID;
		target_file = new File(strPath);
		if(target_file.exists() && target_file.canRead())
		{
			target_file.delete();
		}
	}
	
	
	/**
	 * Rotates the cached small ("S") thumbnail in place. The key must come from exactly the
	 * strCommonPath, filename and lmdDateTime used when the image was cached; otherwise a
	 * different name results and nothing happens.
	 */
	public static void rotateSmallThumbnailForFile(Context context, String filename, String strCommonPath, String lmdDateTime, int angle, boolean isfromworkspace)
	{
		
		File root = android.os.Environment.getExternalStorageDirectory();
		
		// The three strings are joined with no separator before hashing. Changing their order or
		// any character therefore names a different cache file.
		String filename_name = MD5.md5(strCommonPath +filename+lmdDateTime);
		File file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "S", filename_name,strCommonPath,filename,isfromworkspace)));
		
		if(file.exists())
		{
			rotateImageAtPath(file.getAbsolutePath(),angle);
		}
	}
	
	/**
	 * Same as the small variant but passes "T", so it reaches a different cache entry for the same
	 * file.
	 */
	public static void rotateTinyThumbnailForFile(Context context, String filename, String strCommonPath, String lmdDateTime, int angle, boolean isfromworkspace)
	{
		
		File root = android.os.Environment.getExternalStorageDirectory();
		
		String filename_name = MD5.md5(strCommonPath +filename +lmdDateTime);
		File file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "T", filename_name, strCommonPath, filename,isfromworkspace)));
		
		if(file.exists())
		{
			rotateImageAtPath(file.getAbsolutePath(),angle);
		}
	}
	
	
	/**
	 * Uses the same directory rules as deleteIntermediateThumbnail. The image is rewritten at its
	 * existing path, not moved.
	 */
	public static void rotateCurrentIntermediateThumbnail(Activity myCon, String fileID, int angle, boolean isfromworkspace)
	{
		File target_root_directory = null;
		File target_file = null;
		File root = android.os.Environment.getExternalStorageDirectory();
		String strSubaccountUsername = "";
		String strPath = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		strSubaccountUsername = settings.getString("subusername","");
		
		if(isfromworkspace)
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" + "Thumbnails/" + strSubaccountUsername);
		}
		else
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" +"Thumbnails");
		}
		
		strPath = target_root_directory + "/" + fileID;
		target_file = new File(strPath);
		if(target_file.exists() && target_file.canRead())
		{
			rotateImageAtPath(strPath,angle);
		}
	}
	
	
	/**
	 * Decodes the image at path, rotates it by angle degrees and overwrites the same file. If
	 * decoding fails or yields null, bmpThumbnail stays null, rotateBitmap returns null and the
	 * file is left untouched.
	 */
	public static void rotateImageAtPath(String path, int angle)
	{
		Bitmap bmpThumbnail = null;

		try {
			// If the path decodes to a drawable that is not a BitmapDrawable, the cast throws, and
			// the catch below absorbs it.
			BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(path);
			
			if(d != null)
				bmpThumbnail = d.getBitmap();
			
		} catch (Exception e) {
			System.out.println(e);
		} 
		
		bmpThumbnail = rotateBitmap(bmpThumbnail, angle);
		
		if(bmpThumbnail != null)
		{
			ThumbnailManipulator.saveBitmapToFile(path, bmpThumbnail);
			// Recycling frees the rotated bitmap's pixels, so it must come after the write has
			// finished.
			bmpThumbnail.recycle();
		}
	}
	
	/**
	 * Writes bmp as PNG whatever the file's name or earlier format; PNG is lossless, so the
	 * quality value 100 has no effect. Errors are printed and not rethrown, so callers cannot tell
	 * whether the write succeeded.
	 */
	public static void saveBitmapToFile(String filePath, Bitmap bmp)
	{
		try 
	    { 
	        FileOutputStream out = new FileOutputStream(filePath); 
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, out); 
	        out.close(); 
	    } 
	    catch (Exception e) 
	    { 
	        e.printStackTrace(); 
	    } 
	}
	
	
	/**
	 * Returns a new bitmap with filtering turned on. createBitmap sizes the output to the rotated
	 * bounds, so a 100x50 image rotated by 90 comes back 50x100. A null original gives null.
	 */
	public static Bitmap rotateBitmap(Bitmap original, int angle)
	{
		if(original == null)
		{
			return null;
		}
		
		Matrix matrix = new Matrix(); 
		matrix.postRotate(angle);
		
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
	}
	
	
	/**
	 * Deletes the tiny ("T") cache entry keyed by this path, name and timestamp. Nothing happens
	 * if it is absent.
	 */
	public static void deleteTinyThumbnailForFile(Context context, String filename, String strCommonPath, String lmdDateTime, boolean isfromworkspace)
	{
		File root = android.os.Environment.getExternalStorageDirectory();
		
		String filename_name = MD5.md5(strCommonPath + filename + lmdDateTime);
		File file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "T", filename_name, strCommonPath, filename,isfromworkspace)));
		
		if(file.exists())
		{
			file.delete();
		}
	}
	
	
	public static void deleteSmallThumbnailForFile(Context context, String filename, String strCommonPath, String lmdDateTime, boolean isfromworkspace)
	{
		File root = android.os.Environment.getExternalStorageDirectory();
		
		String filename_name = MD5.md5(strCommonPath +filename+lmdDateTime);
		File file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "S", filename_name,strCommonPath,filename,isfromworkspace)));
		
		if(file.exists())
		{
			file.delete();
		}
	}
	
	
	/**
	 * Duplicates the tiny cache entry from the key built with oldLmdDateTime to the key built with
	 * newLmdDateTime. Only the timestamp differs between the two keys, and the old entry is kept.
	 */
	public static void copyTinyThumbnailForFile(Context context, String filename, String strCommonPath, String oldLmdDateTime, String newLmdDateTime,boolean isfromworkspace)
	{
		File root = android.os.Environment.getExternalStorageDirectory();
		
		String old_filename_name = MD5.md5(strCommonPath + filename + oldLmdDateTime);
		String new_filename_name = MD5.md5(strCommonPath + filename + newLmdDateTime);
		File old_file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "T", old_filename_name, strCommonPath, filename,isfromworkspace)));
		File new_file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "T", new_filename_name, strCommonPath, filename,isfromworkspace)));
		
		if(old_file.exists())
		{
			try {
				copyFile(old_file, new_file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Small ("S") counterpart of copyTinyThumbnailForFile, following the same key rules.
	 */
	public static void copySmallThumbnailForFile(Context context, String filename, String strCommonPath, String oldLmdDateTime, String newLmdDateTime,boolean isfromworkspace)
	{
		File root = android.os.Environment.getExternalStorageDirectory();
		
		String old_filename_name = MD5.md5(strCommonPath + filename + oldLmdDateTime);
		String new_filename_name = MD5.md5(strCommonPath + filename + newLmdDateTime);
		File old_file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "S", old_filename_name, strCommonPath, filename,isfromworkspace)));
		File new_file = new File(root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/cachefu/image_cache/" + MD5.md5(Utility.getImageURL(context, "S", new_filename_name, strCommonPath, filename,isfromworkspace)));
		
		if(old_file.exists())
		{
			try {
				copyFile(old_file, new_file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Moves the intermediate thumbnail from oldfileID to newfileID within the same directory. The
	 * result of renameTo is ignored, so a failed rename leaves the old file in place without
	 * notice.
	 */
	public static void renameIntermediateThumbnail(Activity myCon, String oldfileID, String newfileID, boolean isfromworkspace)
	{
		File target_root_directory = null;
		File old_target_file = null;
		File new_target_file = null;
		File root = android.os.Environment.getExternalStorageDirectory();
		String strSubaccountUsername = "";
		String strPath = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		strSubaccountUsername = settings.getString("subusername","");
		
		if(isfromworkspace)
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" + "Thumbnails/" + strSubaccountUsername);
		}
		else
		{
			target_root_directory = new File(root.getAbsolutePath() + "/Android/data/"+myCon.getApplication().getPackageName()+"/files/" +"Thumbnails");
		}
		
		strPath = target_root_directory + "/" + oldfileID;
		old_target_file = new File(strPath);
		if(old_target_file.exists() && old_target_file.canRead())
		{
			new_target_file = new File(target_root_directory + "/" + newfileID);
			old_target_file.renameTo(new_target_file);
		}
	}
	
	
	 /**
	  * Copies every byte of from into to over file channels. The output stream opens in truncate
	  * mode, so any existing content is replaced; createNewFile only makes sure the file exists
	  * first.
	  */
	 public static void copyFile( File from, File to ) throws IOException {
         if ( !to.exists() )
                 to.createNewFile();

         FileChannel source = null;
         FileChannel destination = null;

         try {
                 source = new FileInputStream( from ).getChannel();
                 destination = new FileOutputStream( to ).getChannel();

                 long count = 0;
                 // transferFrom may copy fewer bytes than asked, so the loop uses count as the
                 // write position and requests the remaining size - count bytes until count
                 // reaches size. For a 10,000-byte source whose first call moves 8,192 bytes, the
                 // second call asks for 1,808 bytes at position 8,192.
                 long size = source.size( );
                 while( ( count += destination.transferFrom( source, count, size - count ) ) < size );
         } finally {
                 // Both channels are closed even when the copy throws; the exception still reaches
                 // the caller.
                 if ( source != null ) {
                         source.close( );
                 }

                 if ( destination != null ) {
                         destination.close();
                 }
         }
	 }
}
