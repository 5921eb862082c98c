/*
 * Shows the member emails passed in the "memberList" intent extra, with a "Members(n)" header.
 * onCreate copies the extra, builds a ManageMemberAdaptor over the copy, binds it to the list and
 * publishes it in a static field. onDestroy clears that static field only if it still holds this
 * instance's adapter, then empties the list.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.ManageMemberAdaptor;

import java.util.ArrayList;

public class ManageMemberDialog extends Activity {
	ListView listView;
	/**
	 * Static, and replaced by each onCreate, so it holds the most recently created instance
	 * until that instance is destroyed.
	 */
	static ManageMemberAdaptor manageMemberAdaptor = null;

	public TextView memberCount;

	private ArrayList<String> memberEmails = new ArrayList<String>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static is cleared only when it still points at this list's adapter, so a newer
		// instance's adapter is left in place.
		if (listView != null && manageMemberAdaptor == listView.getAdapter()) {
			manageMemberAdaptor = null;
		}
		memberEmails.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_member_workspace);

		listView = (ListView) findViewById(R.id.id_lv_memberlist);
		memberCount = (TextView) findViewById(R.id.id_tv_member_count);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A copy is taken, so clearing memberEmails in onDestroy leaves the bundle's list
			// untouched.
			memberEmails = new ArrayList<String>(bundle.getStringArrayList("memberList"));
		}
		
		manageMemberAdaptor = new ManageMemberAdaptor(this, 0,
					memberEmails);
			
		listView.setAdapter(manageMemberAdaptor);
		// The count comes from the adapter, so three emails give "Members(3)".
		String memberC = "Members(" + manageMemberAdaptor.getCount() + ")";
		memberCount.setText(memberC);
	}

}
