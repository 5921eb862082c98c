/*
 * Shows a custom options bar and forwards its taps to an ICustomOptionsMenuObserver. init inflates
 * the layout into the given container. The edit button hides the bar and reports an edit, and the
 * more button toggles a list of five options. Tapping a row calls the matching observer method and
 * hides the list. m_moreVisible tracks whether the next more tap should show or hide the list, and
 * showCustomBar shows the bar again after an edit has hidden it.
 */
package com.dordero.android.idrivesync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dordero.android.idrivesync.ICustomOptionsMenuObserver;
import com.dordero.android.idrivesync.R;

public class CustomMenu extends ViewGroup {
	
	private ImageButton m_moreBtn = null;
	private ImageButton m_editBtn = null;
	private ICustomOptionsMenuObserver m_listener = null;
	private ListView m_listView_lv = null ;
	/**
	 * True means the list is hidden and the next more tap will show it.
	 */
	private Boolean m_moreVisible = true;
	private View m_view;
	
	/**
	 * These values must match the order of the items array built in init.
	 */
	private final int POSITION_SEARCH = 0;
	private final int POSITION_SORT = 1;
	private final int POSITION_OFFLINE = 2;
	private final int POSITION_SETTING = 3;
	private final int POSITION_HELP = 4;
	
	/**
	 * Every constructor delegates to init. The listener is called without a null check, so it must
	 * not be null.
	 */
	public CustomMenu(Context context, AttributeSet attrs, int defStyle, ViewGroup a_containerView, ICustomOptionsMenuObserver a_listener) {
		super(context, attrs, defStyle);
		
		init(context, a_containerView, a_listener);

	}

	public CustomMenu(Context context, AttributeSet attrs, ViewGroup a_containerView, ICustomOptionsMenuObserver a_listener) {
		super(context, attrs);
		init(context, a_containerView, a_listener);
	}
	
	
	
	public CustomMenu(Context context, ViewGroup a_containerView, ICustomOptionsMenuObserver a_listener) {
		
		super(context);
		init(context, a_containerView, a_listener);
	}
	
	/**
	 * Positions nothing; the visible menu is attached to the container, not laid out by this view.
	 */
	@Override
	  protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    //  Nothing to do
	  }
	
	public void showCustomBar(){
    	m_view.setVisibility(View.VISIBLE);		
	}
	public void init(Context a_context, ViewGroup a_containerView, ICustomOptionsMenuObserver a_listener){
		m_listener = a_listener;
		LayoutInflater li = (LayoutInflater) a_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With a non-null root, inflate attaches the layout and returns that root, so m_view is
		// the container itself and hiding it hides the whole container.
		m_view = li.inflate(R.layout.custom_options_menu, a_containerView);	
		m_editBtn = (ImageButton) m_view.findViewById(R.id.editImgBtn);
		m_editBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_view.setVisibility(View.INVISIBLE);	
						m_listener.customEditOptionSelected();
					}
		});
    		
		 
		 m_listView_lv = (ListView) m_view.findViewById(R.id.Custom_listView);
		    String[] items = new String[] { "Search", "Sort","Offline","Settings","Help" };                                
		    ArrayAdapter<String> arr_adpt = new ArrayAdapter<String>(a_context,android.R.layout.simple_list_item_1,items);
		     m_listView_lv.setAdapter(arr_adpt);
		     m_listView_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						additionalMenuEleClicked(position);					
						
					}
				});


		    
		    m_moreBtn = (ImageButton) m_view.findViewById(R.id.moreImgBtn);
			 m_moreBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleMoreOption();
							
						}
			 });
	}
	
	/**
	 * The visibility is chosen from the flag before flipping it, so taps alternate between show
	 * and hide.
	 */
	private void toggleMoreOption(){
		
		if(m_moreVisible)
			m_listView_lv.setVisibility(View.VISIBLE);
		else
			m_listView_lv.setVisibility(View.INVISIBLE);
		
		m_moreVisible = !m_moreVisible;
		
	}
	
	private void additionalMenuEleClicked(int a_position){
		switch (a_position) {			
		case POSITION_SEARCH:
			m_listener.customSearchOptionSelected();
			m_listView_lv.setVisibility(View.INVISIBLE);
			break;
		case POSITION_SORT:
			m_listener.customSortOptionSelected();
			m_listView_lv.setVisibility(View.INVISIBLE);
			break;
		case POSITION_OFFLINE:
			m_listener.customOfflineOptionSelected();
			m_listView_lv.setVisibility(View.INVISIBLE);
			break;
		case POSITION_SETTING:
			m_listener.customSsettingsOptionSelected();
			m_listView_lv.setVisibility(View.INVISIBLE);
			break;
		case POSITION_HELP:
			m_listener.customHelpOptionSelected();
			m_listView_lv.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// A row is tapped only while the list shows, when the flag is false, so flipping it back
		// to true matches the list that was just hidden.
		m_moreVisible = !m_moreVisible;
		
	}

}
