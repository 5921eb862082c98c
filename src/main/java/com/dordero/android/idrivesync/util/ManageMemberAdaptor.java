/*
 * Shows a list of workspace members, one row per semicolon-separated entry, with a name, a
 * permission label and a status label. Rows are inflated once and then reused; each row keeps its
 * three TextViews in an ItemHolder stored as the view's tag. The status label becomes an
 * underlined, clickable "Leave" link only for an entry whose role field is not "2" and whose leave
 * flag is "true". Tapping that link calls onLeave on the activity held in MyWorkspaceListing.con,
 * passing this adapter's context.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordero.android.idrivesync.MyWorkspaceListing;
import com.dordero.android.idrivesync.R;

import java.util.ArrayList;

/**
 * The same list goes to ArrayAdapter and into emails, and getView reads the row text from emails
 * by position.
 */
public class ManageMemberAdaptor extends ArrayAdapter<String> {
	public ArrayList<String> emails;
	Context con;
	static String mail;
	

	
	public ManageMemberAdaptor(Context context, int textViewResourceId, ArrayList<String> emails) {
		
		super(context, textViewResourceId, emails);
		this.emails = emails;
		this.con = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A null convertView means a new row, so the holder and click listener are built here only
		// once. Recycled rows get their holder back from the tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.workspace_manage_item, null);
			holder = new ItemHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.id_et_text);
			holder.tv_permission = (TextView) convertView.findViewById(R.id.id_tv_permission);
	    	holder.tv_status = (TextView) convertView.findViewById(R.id.id_tv_status);
	    	convertView.setTag(holder);
	    	
	    	// The listener does not depend on position. setOnClickListener makes the view
	    	// clickable, so the setClickable calls further down, which run after it on every bind,
	    	// decide for each row whether a tap reaches it.
	    	holder.tv_status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MyWorkspaceListing) MyWorkspaceListing.con).onLeave(con);
				}
			});
		}
		else {
			holder = (ItemHolder) convertView.getTag();
		}
		// A null entry leaves a recycled row showing whatever its previous entry set.
		if(emails.get(position) != null) {
			// entry format: name;permission;role;leave flag
			String[] items = emails.get(position).split(";");
			
			// Example: "ann;0;1;true" gives "ann", "Read Only" and an underlined "Leave". Owner
			// entries need three fields and all others need four; fewer fields throws
			// ArrayIndexOutOfBoundsException.
			holder.tv_name.setText(items[0]);
			
			// Any value other than "0", such as "1", shows "Read/Write".
			if (items[1].equalsIgnoreCase("0")) {
				holder.tv_permission.setText("Read Only");
			} else {
				holder.tv_permission.setText("Read/Write");
			}
			
			if (!items[2].equalsIgnoreCase("2")) {
				
				if (items[3].equalsIgnoreCase("true")) {
					holder.tv_status.setText("Leave");
					// The underline flag is set or cleared on every bind because a recycled view
					// may still carry it from another entry.
					holder.tv_status.setPaintFlags(holder.tv_status.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					holder.tv_status.setClickable(true);
				} else {
					holder.tv_status.setText("Member");
					holder.tv_status.setPaintFlags(holder.tv_status.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
					holder.tv_status.setClickable(false);
				}
			} else if (items[2].equalsIgnoreCase("2")) {
				
				holder.tv_status.setText("Owner");
				holder.tv_status.setPaintFlags(holder.tv_status.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
				holder.tv_status.setClickable(false);
			}
		}
	    return convertView;
	}  
	public static class ItemHolder {
		public TextView tv_name, tv_permission, tv_status;
	}
}
