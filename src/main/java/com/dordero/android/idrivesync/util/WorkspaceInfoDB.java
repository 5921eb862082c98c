/*
 * Reads and writes workspace rows through the content resolver at
 * IDriveSyncContentProvider.WORKSPACE_INFO_URI, using columns such as displayname, workspacepath,
 * subaccount, status, permission, ownername and subacctpass. Equality filters are built as
 * selection strings with values quoted by DatabaseUtils.sqlEscapeString, while path-prefix lookups
 * bind the path plus a trailing % as a LIKE argument. Query methods that return plain values close
 * their cursors themselves, whereas getAllWorkSpace hands its cursor to the caller. Query failures
 * are caught and printed, so those methods return 0, false or null; inserts, updates and deletes
 * do not catch.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class WorkspaceInfoDB extends DBAdapter {
	Context ctx;

	public WorkspaceInfoDB(final Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Inserting workspace information values in WorkspaceInfo Db.
	 * 
	 * @param values
	 */
	public Uri insertWorkSpaceInfo(final ContentValues values) {
		// Returns whatever URI the provider gives back for the inserted row.
		return ctx.getContentResolver().insert(
				IDriveSyncContentProvider.WORKSPACE_INFO_URI, values);
	}

	/**
	 * deleting workspace table.
	 */
	public int deleteWorkSpaceTable() {
		// A null selection and null arguments delete every row at the workspace URI; the result is
		// the provider's count of deleted rows.
		return ctx.getContentResolver().delete(
				IDriveSyncContentProvider.WORKSPACE_INFO_URI, null, null);
	}

	public int deleteWorkSpaceTableData(final String strPath,
			final String strFilename) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
		// name like it's becomes 'it''s' in the selection.
		String strSelection = "displayname="
				+ DatabaseUtils.sqlEscapeString(strFilename)
				+ " AND workspacepath=" + DatabaseUtils.sqlEscapeString(strPath);
		int rows = ctx.getContentResolver().delete(
				IDriveSyncContentProvider.WORKSPACE_INFO_URI, strSelection,
				null);
		// The follow-up call runs only when a row matching both the name and the path was actually
		// deleted.
		if (rows > 0) {
			deleteRelatedTuples(strPath);
		}

		return rows;
	}

	/**
	 * Deletes every row for this subaccount, whatever its path, and returns the number removed.
	 */
	public int deleteWorkSpaceTableForSubaact(final String subacct) {
		String strSelection = "subaccount="
				+ DatabaseUtils.sqlEscapeString(subacct);
		int rows = ctx.getContentResolver().delete(
				IDriveSyncContentProvider.WORKSPACE_INFO_URI, strSelection,
				null);
		return rows;
	}

	/**
	 * Matches the path exactly, unlike the LIKE prefix lookups further down.
	 */
	public int deleteWorkSpaceTableForPath(final String wrkspcpath) {
		String strSelection = "workspacepath="
				+ DatabaseUtils.sqlEscapeString(wrkspcpath);
		int rows = ctx.getContentResolver().delete(
				IDriveSyncContentProvider.WORKSPACE_INFO_URI, strSelection,
				null);
		return rows;
	}

	/**
	 * Builds the delete statement for related tuples but does not execute it;
	 * always returns 0.
	 */
	public int deleteRelatedTuples(final String referencefolder) {
		int rows = 0;
		try {
			String tempChildPattern = DatabaseUtils
					.sqlEscapeString(referencefolder);
			String sWhere = tempChildPattern.substring(1,
					tempChildPattern.length() - 1);

			String SQL_DELETE_RELATED_TUPLES = "DELETE from "
					+ IDriveSyncContentProvider.WORKSPACE_INFO_URI
					+ " where workspacepath LIKE ?";
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return rows;
	}

	/**
	 * returns all WorkspaceInfo tuples
	 * 
	 * @return cursor
	 */
	public Cursor getAllWorkSpace() {
		Cursor c = null;
		// NOCASE ignores ASCII letter case when sorting, so beta sorts before Gamma.
		final String strSort = "displayname" + " COLLATE NOCASE";

		try {

			// The caller owns this cursor and must close it; on SQLException the method returns
			// null.
			c = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null, null,
					null, strSort);

		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);

		}

		return c;
	}

	/**
	 * 
	 * @return count
	 */
	public int getWorkSpaceCount() {
		Cursor c = null;
		int count = 0;
		try {
			c = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null, null,
					null, null);

			// Gives 0 for a null cursor, an empty table or a query error, and the finally block
			// closes the cursor in each case.
			if (c != null && c.getCount() > 0) {
				count = c.getCount();

			}
		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;

	}

	/**
	 * Update status for workspace for subacct
	 * 
	 * @param strStatus
	 *            status to update
	 * @param subacct
	 *            subaccount name
	 * @return success /failure
	 */
	public boolean updateWorkspaceForSubacct(final String strStatus,
			final String subacct) {

		ContentValues args = new ContentValues();
		args.put("status", strStatus);

		String strSelection = "subaccount=" + DatabaseUtils.sqlEscapeString(subacct);

		// True when at least one row of the subaccount was updated, false when none matched.
		return ctx.getContentResolver().update(IDriveSyncContentProvider.WORKSPACE_INFO_URI, args, strSelection, null) > 0;
	
	}

	/**
	 * Update path and display name of a workspace after rename
	 * 
	 * @param oldPath
	 *            oldPath of workspace
	 * @param newPath
	 *            New Path of workspace
	 */
	public boolean updateWorkspaceForRename(final String oldPath,
			final String newPath, final String subacctname) {
		// The new display name comes from newPath through Utility.getNameFromPath, so the stored
		// name changes along with the path.
		String name = Utility.getNameFromPath(newPath);
		ContentValues args = new ContentValues();
		args.put("workspacepath", newPath);
		args.put("displayname", name);
		// Both path and subaccount must match, so a path shared by several subaccounts is renamed
		// only for this one.
		String strSelection = "workspacepath="
				+ DatabaseUtils.sqlEscapeString(oldPath) + " AND subaccount="
				+ DatabaseUtils.sqlEscapeString(subacctname);
		return ctx.getContentResolver().update(IDriveSyncContentProvider.WORKSPACE_INFO_URI, args, strSelection, null) > 0;
	}

	/**
	 * This overload changes only the path, on rows whose path equals oldPath exactly for any
	 * subaccount, and leaves displayname as it was.
	 */
	public boolean updateWorkspaceForRename(final String oldPath,
			final String newPath) {

		ContentValues args = new ContentValues();
		args.put("workspacepath", newPath);
		String strSelection = "workspacepath="
				+ DatabaseUtils.sqlEscapeString(oldPath);
		
		return ctx.getContentResolver().update(IDriveSyncContentProvider.WORKSPACE_INFO_URI, args, strSelection, null) > 0;
	
	}

	/**
	 * Used to get table information of the selected workspace.
	 * 
	 * @param strSubacctname
	 * @return Get the workspace information based on the subaccount name.
	 */
	public HashMap<String, String> getWorkspaceDetailsForName(
			final String strSubacctname) {

		Cursor mCursor = null;
		HashMap<String, String> wrkspalistData = null;
		String strSelection = "subaccount="
				+ DatabaseUtils.sqlEscapeString(strSubacctname);
		
		try {
			
			mCursor = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null, strSelection, null, null);
			
			// only the first row is read
			if (mCursor != null) {
				// The map stays null when no row matches or the query throws; otherwise it holds
				// seven column values under their own column names.
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					wrkspalistData = new HashMap<String, String>();
					int wrkspcName = mCursor
							.getColumnIndex("displayname");
					String workspaceName = mCursor.getString(wrkspcName);
					wrkspalistData.put("displayname", workspaceName);

					int wrkspcpath = mCursor
							.getColumnIndex("workspacepath");
					String wrkspcPath = mCursor.getString(wrkspcpath);
					wrkspalistData.put("workspacepath",
							wrkspcPath);

					isExist(wrkspcPath);

					int ownername = mCursor
							.getColumnIndex("ownername");
					String Ownername = mCursor.getString(ownername);
					wrkspalistData.put("ownername",
							Ownername);

					int permission = mCursor
							.getColumnIndex("permission");
					String permissionname = mCursor.getString(permission);
					wrkspalistData.put("permission",
							permissionname);

					int status = mCursor
							.getColumnIndex("status");
					String statusval = mCursor.getString(status);
					wrkspalistData.put("status", statusval);

					int subaccount = mCursor
							.getColumnIndex("subaccount");
					String subaccountval = mCursor.getString(subaccount);
					wrkspalistData.put("subaccount",
							subaccountval);

					int subacctpass = mCursor
							.getColumnIndex("subacctpass");
					String subacctpassval = mCursor.getString(subacctpass);
					wrkspalistData.put("subacctpass",
							subacctpassval);

				}

			}
		} catch (Exception ex) {
			System.out.println("error in query :::" + ex);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return wrkspalistData;
	}

	/**
	 * To check whether anything exists under the given path.
	 * 
	 * @param path
	 */
	public boolean isExist(final String path) {
		Cursor c = null;
		boolean exist = false;

		try {
			String tempChildPattern = path;
			// The path is bound as an argument, so quotes need no escaping.

			String strSelection = "workspacepath" + " LIKE ?";

			// A path of /ws/a becomes the pattern /ws/a%, which matches /ws/a itself and rows
			// below it such as /ws/a/docs.
			c = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null,
					strSelection,
					new String[] { tempChildPattern + "%" }, null);

			// Returns true as soon as any row matches, and the finally block still closes the
			// cursor; every other outcome, including a caught SQLException, ends in false.
			if (c != null) {
				if (c.getCount() > 0) {
					return true;
				}

			}
		} catch (SQLException sqlex) {
			sqlex.toString();

			Log.i("****exe", "*******" + sqlex);
			System.out.println("error in query :::" + sqlex);

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return exist;
	}

	public String[] getSubAccount(final String path) {
		Cursor c = null;
		String[] subAcc = null;
		try {
			String tempChildPattern = path;

			// Uses the same prefix pattern as isExist, limited to rows whose status is 2;
			// getSubAccountMember reads status 1 instead.
			String strSelection = "status=2 AND " + "workspacepath"
					+ " LIKE ?";

			c = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null,
					strSelection,
					new String[] { tempChildPattern + "%" }, null);

			if (c != null) {
				if (c.getCount() > 0) {
					// The array is sized to the row count and filled in cursor order, one entry
					// per matching row, so a subaccount with two matching rows appears twice; null
					// means no match or a query error.
					subAcc = new String[c.getCount()];
					c.moveToFirst();
					int i = 0;
					do {
						int ownername = c
								.getColumnIndex("subaccount");
						subAcc[i] = c.getString(ownername);
						i++;
					} while (c.moveToNext());

				}

			}
		} catch (SQLException sqlex) {
			sqlex.toString();

			Log.i("****exe", "*******" + sqlex);
			System.out.println("error in query :::" + sqlex);

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subAcc;
	}

	public String[] getSubAccountMember(final String path) {
		Cursor c = null;
		String[] subAcc = null;
		try {
			String tempChildPattern = path;

			// Identical to getSubAccount except that the filter requires status 1.
			String strSelection = "status=1 AND " + "workspacepath"
					+ " LIKE ?";

			c = ctx.getContentResolver().query(
					IDriveSyncContentProvider.WORKSPACE_INFO_URI, null,
					strSelection,
					new String[] { tempChildPattern + "%" }, null);

			if (c != null) {
				if (c.getCount() > 0) {
					subAcc = new String[c.getCount()];
					c.moveToFirst();
					int i = 0;
					do {
						int ownername = c
								.getColumnIndex("subaccount");
						subAcc[i] = c.getString(ownername);
						i++;
					} while (c.moveToNext());

				}

			}
		} catch (SQLException sqlex) {
			sqlex.toString();

			Log.i("****exe", "*******" + sqlex);
			System.out.println("error in query :::" + sqlex);

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subAcc;
	}
}
