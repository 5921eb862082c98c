package com.dordero.android.idrivesync.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide holder for lists passed between screens. Every field is static, so all callers
 * share the same list objects.
 */
public class ArrayListContainer {

	/**
	 * @param list
	 *            the filesWithThumb to set
	 */
	public static void setFilesWithThumb(ArrayList<FileInfo> list) {
		filesWithThumb = list;
	}

	/**
	 * @return the filesWithThumb
	 */
	public static ArrayList<FileInfo> getFilesWithThumb() {
		// Creates an empty list on first read, so getters never return null. A list set to null is
		// replaced by a new empty one on the next get.
		if (null == filesWithThumb)
			filesWithThumb = new ArrayList<FileInfo>();
		return filesWithThumb;
	}

	/**
	 * @param list
	 *            the filesForShare to set
	 */
	public static void setFilesForShare(ArrayList<ShareInfo> list) {
		filesForShare = list;
	}

	/**
	 * @return the filesForShare
	 */
	public static ArrayList<ShareInfo> getFilesForShare() {
		if (null == filesForShare)
			filesForShare = new ArrayList<ShareInfo>();
		return filesForShare;
	}

	/**
	 * @param list
	 *            the filesForMove to set
	 */
	public static void setFilesForMove(ArrayList<HashMap<String, String>> list) {
		filesForMove = list;
	}

	/**
	 * @return the filesForMove
	 */
	public static ArrayList<HashMap<String, String>> getFilesForMove() {
		if (null == filesForMove)
			filesForMove = new ArrayList<HashMap<String, String>>();
		return filesForMove;
	}

	/**
	 * @param list
	 *            the searchfilesWithThumb to set
	 */
	public static void setSearchFilesWithThumb(ArrayList<FileInfo> list) {
		searchfilesWithThumb = list;
	}

	/**
	 * @return the searchfilesWithThumb
	 */

	public static ArrayList<FileInfo> getSearchFilesWithThumb() {
		if (null == searchfilesWithThumb)
			searchfilesWithThumb = new ArrayList<FileInfo>();
		return searchfilesWithThumb;
	}

	/**
	 * @param list
	 *            the galleryfilesWithThumb to set
	 */
	public static void setGalleryFilesWithThumb(ArrayList<FileInfo> list) {
		galleryfilesWithThumb = list;
	}

	/**
	 * @return the galleryfilesWithThumb
	 */
	public static ArrayList<FileInfo> getGalleryFilesWithThumb() {
		if (null == galleryfilesWithThumb)
			galleryfilesWithThumb = new ArrayList<FileInfo>();
		return galleryfilesWithThumb;
	}

	/**
	 * @param list
	 *            the favfilesWithThumb to set
	 */
	public static void setFavFilesWithThumb(ArrayList<FileInfo> list) {
		favfilesWithThumb = list;
	}

	/**
	 * @return the favfilesWithThumb
	 */
	public static ArrayList<FileInfo> getFavFilesWithThumb() {
		if (null == favfilesWithThumb)
			favfilesWithThumb = new ArrayList<FileInfo>();
		return favfilesWithThumb;
	}

	/**
	 * These are package-private and stay null until a getter or setter assigns them.
	 */
	static ArrayList<FileInfo> filesWithThumb;
	static ArrayList<ShareInfo> filesForShare;
	static ArrayList<HashMap<String, String>> filesForMove;
	static ArrayList<FileInfo> searchfilesWithThumb;
	static ArrayList<FileInfo> galleryfilesWithThumb;
	static ArrayList<FileInfo> favfilesWithThumb;

	/**
	 * Empties the four FileInfo lists in place, so anyone holding a reference sees them empty. The
	 * share and move lists are not touched.
	 */
	public static void clear() {

		try {

			getFilesWithThumb().clear();
			getSearchFilesWithThumb().clear();
			getGalleryFilesWithThumb().clear();
			getFavFilesWithThumb().clear();
		} catch (Exception ex) {
		}
	}

}
