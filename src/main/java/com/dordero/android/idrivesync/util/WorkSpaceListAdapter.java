/*
 * Renders each workspace row of a cursor as a list item showing an icon, the display name and the
 * owner name. getView reads the row's columns by name and reuses or inflates the row layout
 * through a ViewHolder. It then applies the stored mode: outside edit mode the quick-action icon
 * shows and the checkbox is hidden, and in edit mode the checkbox shows, checked when the row's
 * workspace path is a key of checkBoxMap. When the context is not a MyWorkspaceListing, both
 * controls are removed from the row.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.android.idrivesync.MyWorkspaceListing;
import com.dordero.android.idrivesync.R;

import java.util.HashMap;

/**
 * Get the custom layout adapter for the multi select option.
 */
public class WorkSpaceListAdapter extends CursorAdapter {

	Context myCon;
	/**
	 * Keyed by workspace path; getView only tests whether a key is present and does not read the
	 * values.
	 */
	public HashMap<String, String> checkBoxMap;

	// workspace List edit mode
	private int mode = Constants.NON_EDIT_MODE;
	LayoutInflater layoutInflater;
	SharedPreferences settings;
	/**
	 * Set to true in the constructor, together with workspaceListActivity, only when the context
	 * is a MyWorkspaceListing; otherwise the activity field stays null.
	 */
	boolean isFromListing = false;
	MyWorkspaceListing workspaceListActivity;

	/**
	 * Creates the adapter over the given workspace cursor.
	 * 
	 * @param context
	 *            ctx
	 * @param c
	 *            cur
	 */
	public WorkSpaceListAdapter(final Context context, final Cursor c) {
		super(context, c);
		this.myCon = context;
		checkBoxMap = new HashMap<String, String>();
		settings = context.getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (context instanceof MyWorkspaceListing) {
			this.workspaceListActivity = (MyWorkspaceListing) context;
			isFromListing = true;
		}
	}

	/**
	 * getView is overridden and builds each row itself, so the base getView, which would call
	 * newView and bindView, is not used for list rows.
	 */
	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(final View view, final Context con,
			final Cursor cursor) {
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// CursorAdapter.getItem moves the shared cursor to this position and returns it, so every
		// column read below comes from this row.
		Cursor cursor = (Cursor) getItem(position);

		// Getting values from cursor by column index to set list
		// Get the workspace Name.
		int columnWspcName = cursor.getColumnIndex("displayname");
		String wrkspcname = cursor.getString(columnWspcName);

		// Getting the workspace status.
		int column_status = cursor.getColumnIndex("status");
		String workspaceStatus = cursor.getString(column_status);

		// Getting the workspace left menu permission.
		int column_permission = cursor
				.getColumnIndex("permission");
		String workspacepermission = cursor.getString(column_permission);

		// Getting workspace subaccount .
		int columnsubaccount = cursor
				.getColumnIndex("subaccount");
		String workspacesubacct = cursor.getString(columnsubaccount);

		// Getting workspace subaccount password.
		int columnsubacctpass = cursor
				.getColumnIndex("subacctpass");
		String workspacesubacctpass = cursor.getString(columnsubacctpass);

		// Getting workspace path.
		int columnwrkspcpath = cursor
				.getColumnIndex("workspacepath");
		String mywrkspcpath = cursor.getString(columnwrkspcpath);

		// Getting workspace subaccount owner name.
		int column_ownername = cursor
				.getColumnIndex("ownername");
		String mywrkspcOwnername = cursor.getString(column_ownername);

		ViewHolder holder;
		// A null view means no recycled row is available; the new layout keeps its holder as its
		// tag so later recycled rows skip the findViewById lookups.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.wrkspclistitem, null);
			holder = new ViewHolder();

			holder.imgbt = (ImageView) view.findViewById(R.id.id_listimage);
			holder.wrkspcnameView = (TextView) view.findViewById(R.id.listdata);
			holder.OwnernameView = (TextView) view.findViewById(R.id.lmd);
			holder.checkbox = (CheckBox) view.findViewById(R.id.id_checkBox);
			holder.quickAction = (ImageView) view
					.findViewById(R.id.id_quickAction);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// if is tablet, change the list view item background
		if (Utility.isTabletDevice(workspaceListActivity)) {
			view.setBackgroundResource(R.drawable.tablet_item_bg);
		} else {
			view.setBackgroundResource(R.drawable.listitembackground);
		}

		// Both content descriptions are rewritten on every bind, because a recycled view still
		// carries the values of the row it showed before.
		view.setContentDescription(mywrkspcpath);
		holder.quickAction.setContentDescription("" + position);
		// 0 is the value of View.VISIBLE.
		holder.imgbt.setVisibility(0);
		if (mode == Constants.NON_EDIT_MODE) {
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.quickAction.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.VISIBLE);
			// The checked state is set in both branches, since a recycled checkbox keeps the state
			// of the row it last showed.
			if (checkBoxMap.containsKey(mywrkspcpath)) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}
			holder.quickAction.setVisibility(View.INVISIBLE);
		}
		// hide quick action and check box when not shown in the workspace listing
		if (!isFromListing ) {
			holder.quickAction.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.GONE);
		}
		

		holder.wrkspcnameView.setText(wrkspcname);
		holder.OwnernameView.setText(mywrkspcOwnername);

		holder.imgbt.setImageResource(R.drawable.wp_icon);

		return view;
	}

	/**
	 * Only stores the mode; rows already on screen show it once getView runs for them again.
	 */
	public void setMode(final int _mode) {
		this.mode = _mode;
	}

	public int getMode() {
		return mode;
	}

	private static class ViewHolder {
		TextView wrkspcnameView;
		TextView OwnernameView;
		CheckBox checkbox;
		ImageView imgbt;
		ImageView quickAction;
	}
}
