/*
 * Shows a list of email strings, one TextView per row inflated from email_list_item, and reuses
 * rows through EmailItemHolder tags. The list given to the constructor is both the adapter's
 * backing list and the public emails field, so a change made through either is seen by the other.
 * A null entry leaves the row's text unchanged.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dordero.android.idrivesync.R;

import java.util.ArrayList;

public class SelectEmailAdapter extends ArrayAdapter<String> {
    Context con;
    public ArrayList<String> emails;
    static String mail;
    public SelectEmailAdapter(Context context, ArrayList<String> users) {
        super(context, 0, users);
        emails=users;
        con=context;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmailItemHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.email_list_item, null);
            viewHolder = new EmailItemHolder();
            viewHolder.email_id = (TextView) convertView.findViewById(R.id.textEmail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmailItemHolder) convertView.getTag();
        }

        if(emails.get(position) != null) {
            viewHolder.email_id.setText(emails.get(position));
        }

        return convertView;
    }

    public static class EmailItemHolder{
        public TextView email_id;
    }
}
