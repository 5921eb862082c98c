/*
 * Shows the member e-mail addresses of a CreateWorkspaceDialog as rows with a name, a checkbox and
 * a remove button. Each row's checked state comes from the static CreateWorkspaceDialog.members
 * map. The checkbox tag is reset to the row's position on every bind, so the click listeners,
 * which are attached once per inflated view, look up the address the row shows now and pass it on
 * with the checked state.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordero.android.idrivesync.CreateWorkspaceDialog;
import com.dordero.android.idrivesync.R;

import java.util.ArrayList;

public class WorkspaceAdapter extends ArrayAdapter<String> {

	public ArrayList<String> emails;
	Context con;
	static String mail;
	CreateWorkspaceDialog createWorkspaceDialog;

	/**
	 * The context must be a CreateWorkspaceDialog, or the cast below throws ClassCastException.
	 */
	public WorkspaceAdapter(final Context context, final int textViewResourceId, ArrayList<String> emails) {
		super(context, textViewResourceId, emails);

		this.emails = emails;
		this.con = context;

		createWorkspaceDialog = (CreateWorkspaceDialog) context;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		final ItemHolder holder;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.createwspce, null);

			holder = new ItemHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.id_et_text);
			holder.checkbox = (CheckBox) view.findViewById(R.id.id_ckbox_1);
			holder.remove = (ImageButton) view.findViewById(R.id.id_btn_remove);

			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean checked = false;
					// the row may have been recycled; the tag holds its current position
					String mail = emails.get((Integer) holder.checkbox.getTag());
					if (holder.checkbox.isChecked()) {
						holder.checkbox.setChecked(true);
						checked = true;
					} else {
						holder.checkbox.setChecked(false);
					}

					new CreateWorkspaceDialog().onCheckboxClick(checked, mail);

				}
			});

			holder.remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mail = emails.get((Integer) holder.checkbox.getTag());
					boolean checked = holder.checkbox.isChecked();
					new CreateWorkspaceDialog().onRemoveConfirm(mail, checked);
			}});

			view.setTag(holder);

		} else {
			holder = (ItemHolder) view.getTag();
		}

		if (emails.get(position) != null) {
			// Tablets show the full address; other devices show it shortened by
			// Utility.truncateText.
			if (Utility.isTabletDevice(createWorkspaceDialog)) {
				holder.tv_name.setText(emails.get(position));
			} else {
				holder.tv_name.setText(Utility.truncateText(emails
						.get(position)));
			}
			

			// A value of 1 checks the box and 0 clears it; an address with no entry in members is
			// shown checked.
			if (CreateWorkspaceDialog.members
					.containsKey(emails.get(position))) {
				int i = CreateWorkspaceDialog.members.get(emails
						.get(position));
				if (i == 1) {
					holder.checkbox.setChecked(true);
				} else if (i == 0) {
					holder.checkbox.setChecked(false);
				}
			} else {
				holder.checkbox.setChecked(true);
			}
		}

		// Set after the row is filled, on every call, so the listeners read the position this view
		// now stands for; a view first bound at position 0 and recycled to position 7 makes them
		// use emails.get(7).
		holder.checkbox.setTag(position);

		return view;
	}

	public static class ItemHolder {
		public TextView tv_name;
		public CheckBox checkbox;
		public ImageButton remove;
	}
}
