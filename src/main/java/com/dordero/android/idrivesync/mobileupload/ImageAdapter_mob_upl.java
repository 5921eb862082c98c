/*
 * Feeds a sticky-header grid of gallery thumbnails, where each position pairs a thumbnail URL with
 * a capture date held in two parallel lists set from outside. getHeaderId groups positions into
 * sections by comparing each capture date with the current clock. getHeaderView turns the same
 * date rules into labels such as Today, Last Week or a month and year. getView recycles item views
 * through a holder, takes each thumbnail from the droid-fu image cache or loads it, sizes it by
 * device class, and shows a checkbox only in edit mode. setURLs and setCapDate should receive
 * equal-length lists before the grid draws.
 */
package com.dordero.android.idrivesync.mobileupload;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.MyGallery;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.Utility;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

//IMPLEMENTED FOR HEADERS to GRID VIEW
public class ImageAdapter_mob_upl extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private LayoutInflater mInflater;
	private int mHeaderResId;
	private Display display;
	/**
	 * Thumbnail sizing base in pixels, read from the display height in landscape and the width
	 * otherwise, so it follows the same screen side in both orientations.
	 */
	private int width;
	/**
	 * Compared with Constants.EDIT_MODE in getView to decide whether the checkboxes are shown.
	 */
	private int mode;
	private MyGallery activity;

	/**
	 * Index-aligned with listCapDate: position i has its thumbnail URL here and its capture date
	 * there.
	 */
	private ArrayList<String> URLS = new ArrayList<String>();
	private ArrayList<Date> listCapDate = new ArrayList<Date>();

	Context con;

	/**
	 * Positions selected in edit mode; getView only tests whether a key is present, so the Boolean
	 * value is not read here.
	 */
	public HashMap<Integer, Boolean> checkBoxMap;

	public ImageAdapter_mob_upl(Context context, int headerResId,
			MyGallery activity1) {
		// The header layout id stored here is what getHeaderView inflates for each sticky header.
		init(context, headerResId, activity1);
	}

	/**
	 * Sets up the same inflater, checkbox map and width as init, but takes no header layout id.
	 */
	public ImageAdapter_mob_upl(MyGallery activity) {
		this.activity = activity;
		checkBoxMap = new HashMap<Integer, Boolean>();
		mInflater = activity.getLayoutInflater();
		display = activity.getWindowManager().getDefaultDisplay();
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {

		// The count follows the date list, so getItem and getView index URLS with positions up to
		// this size.
		return (listCapDate != null) ? listCapDate.size() : 0;
	}

	/**
	 * Positions with equal ids share one sticky header. Captures from other months get
	 * year * 12 + Calendar.MONTH, and the current month gets week or day ids. A null date is grouped
	 * under the current month.
	 */
	@Override
	public long getHeaderId(int position) {

		long dateInLong;

		// Throws if the position is past the end of listCapDate.
		Date capDate = getItemCapDate(position);
		Date todayDate = new Date();

		String strCapMonth = null;
		String strCurrMonth;

		SimpleDateFormat sdfn = new SimpleDateFormat("MMMM yyyy");
		if (capDate != null) {
			strCapMonth = sdfn.format(capDate);
		} else {
			strCapMonth = sdfn.format(todayDate);
		}

		strCurrMonth = sdfn.format(todayDate);

		// Example: on a day in March 2024, a capture from February 2024 formats to a different
		// "MMMM yyyy" string and goes to getsectionForOtherMonths.
		if (strCapMonth.equals(strCurrMonth)) {

			dateInLong = getsectionsForCurrentMonth(capDate);

		} else {
			dateInLong = getsectionForOtherMonths(capDate);
		}

		return dateInLong;
	}

	public int getCurrentWeek() {

		int currentWeek = 0;

		currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);

		return currentWeek;
	}

	public int getLastWeek() {

		int currentWeek = 0;

		currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);

		// Returns 0 during the first week of a month, so the lastWeek >= 2 and lastWeek > 1 tests
		// fail then.
		return currentWeek - 1;
	}

	public int getWeekfromCapDate(Date capDate) {

		int capDateWeek = 0;
		try {
			Calendar cal = Calendar.getInstance();
			// A null date makes setTime throw; the exception is caught and week 0 is returned.
			cal.setTime(capDate);

			capDateWeek = cal.get(Calendar.WEEK_OF_MONTH);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return capDateWeek;
	}

	public int getWeekDay() {

		int weekDay = 0;
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so the later test weekDay >= 3 holds
		// from Tuesday on.
		weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		return weekDay;
	}

	public long getsectionsForCurrentMonth(Date capDate) {

		Boolean isCheck = false;
		long dateInLong = 0;

		Date todayDate = new Date();
		try {

			int lastWeek = getLastWeek();
			int currentWeek = getCurrentWeek();
			int capDateWeek = getWeekfromCapDate(capDate);
			int weekDay = getWeekDay();
			String strCapDate = getDateInString(capDate);
			String strYesterdayDate = getYesterdayDate();
			String strTodayDate = getDateInString(todayDate);

			// These checks are not an else-if chain, so a later match overwrites an earlier one. A
			// capture from yesterday keeps its day id even when it is in last week, and
			// the final check overrides everything. Reordering the checks changes the grouping.
			if (strCapDate.equals(strTodayDate)) {

				dateInLong = getSectionForDay(capDate);
				isCheck = true;
			}

			if (strCapDate.equals(strYesterdayDate)) {

				dateInLong = getSectionForDay(capDate);
				isCheck = true;
			}

			// Week ids are the plain week number, for example 3 for a capture in the third week
			// while today is also in the third week.
			if (weekDay >= 3 && isCheck == false && capDateWeek != lastWeek
					&& capDateWeek == currentWeek) {

				dateInLong = getSection(capDateWeek);
				isCheck = true;

			}

			// Last week gets a negative id so it stays apart from positive week numbers; in the
			// fourth week lastWeek is 3 and the id is -3.
			if (lastWeek >= 2 && capDateWeek == lastWeek && isCheck == false) {
				dateInLong = getSection(-lastWeek);

			}

			if (lastWeek > 1 && capDateWeek != lastWeek
					&& isCheck == false) {

				// Remaining earlier days of the month share id 2.
				dateInLong = getSection(2);

			}

			// Both strings share month and year here, so the lexical compare of "dd/MM/yyyy"
			// orders by day: "05/03/2024" against "17/03/2024" is negative, and the future-dated
			// capture gets id 3.
			if (strTodayDate.compareTo(strCapDate) < 0) {

				dateInLong = getSection(3);

			}

		} catch (Exception e) {
			// A null capture date reaches here: getDateInString returns null and the equals call
			// throws, so the id becomes the current time in milliseconds.
			dateInLong = todayDate.getTime();
			e.printStackTrace();
		}
		return dateInLong;
	}

	public long getsectionForOtherMonths(Date capDate) {

		long monthInNum = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(capDate);
		// MONTH is zero-based, so March 2023 gives 2023 * 12 + 2 = 24278, and each year-month pair
		// gets its own id.
		monthInNum = cal.get(Calendar.YEAR) * 12L + cal.get(Calendar.MONTH);

		return monthInNum;
	}

	/**
	 * Widens its argument to long; used for the small week and month section ids.
	 */
	public long getSection(int lasWeek) {

		long longValue = lasWeek;

		return longValue;
	}

	public long getSectionForDay(Date capDate) {

		String strCapDate = getDateInString(capDate);
		Date dateParsed = null;
		// The string is "dd/MM/yyyy", and parsing with this pattern reads only the leading day
		// digits, so the result depends only on the day of the month.
		SimpleDateFormat sdf = new SimpleDateFormat("DD");
		try {
			dateParsed = sdf.parse(strCapDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long dateInLong = dateParsed.getTime();

		return dateInLong;
	}

	public String getYesterdayDate() {

		String yesterdayDate = null;

		Calendar today = Calendar.getInstance();
		today.add(Calendar.DATE, -1);
		SimpleDateFormat sdfn = new SimpleDateFormat("dd/MM/yyyy");
		yesterdayDate = sdfn.format(today.getTime());

		return yesterdayDate;
	}

	public String getDateInString(Date capDate) {

		String strYearMonth = null;

		try {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// On failure, such as a null date, the exception is swallowed and null is returned.
			strYearMonth = sdf.format(capDate);

		} catch (Exception e) {

		}

		return strYearMonth;
	}

	public String getHeaderNameForOtherMonth(Date capDate) {

		String strMonth;

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
		strMonth = sdf.format(capDate);

		String strYear;

		SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy");
		strYear = sdfNew.format(capDate);
		String strNewMonthYear = strMonth + " " + strYear;

		return strNewMonthYear;

	}

	/**
	 * Labels follow the ids from getsectionsForCurrentMonth, but as an else-if chain where the
	 * first matching case wins.
	 */
	public String getHeaderNameForThisMonth(Date capDate) {

		String strNewMonthYear = null;

		int lastWeek = getLastWeek();
		int currentWeek = getCurrentWeek();
		Boolean isCheck = false;
		int capDateWeek = getWeekfromCapDate(capDate);

		Date todayDate = new Date();
		String strCapDate = getDateInString(capDate);
		int weekDay = getWeekDay();
		String strYesterdayDate = getYesterdayDate();
		String strTodayDate = getDateInString(todayDate);

		if (strCapDate.equals(strTodayDate)) {

			strNewMonthYear = "Today";
			isCheck = true;

		} else if (strCapDate.equals(strYesterdayDate)) {

			strNewMonthYear = "Yesterday";
			isCheck = true;

		} else if (weekDay >= 3 && isCheck == false
				&& capDateWeek != lastWeek && capDateWeek == currentWeek) {

			strNewMonthYear = "This Week";
			isCheck = true;

		} else if (lastWeek >= 2 && capDateWeek == lastWeek) {

			strNewMonthYear = "Last Week";
			isCheck = true;

		} else if (lastWeek > 1 && capDateWeek != lastWeek
				&& isCheck == false) {

			strNewMonthYear = "This Month";

		} else if (strTodayDate.compareTo(strCapDate) < 0) {

			// A capture dated later than today is labelled with its month and year.
			strNewMonthYear = getHeaderNameForOtherMonth(capDate);

		} else {
			strNewMonthYear = "This Month";
		}

		return strNewMonthYear;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;

		// As in getHeaderId, a null capture date is shown under the current month.
		Date capDate = getItemCapDate(position);
		Date todayDate = new Date();

		String strNewMonthYear = null;

		SimpleDateFormat sdfn = new SimpleDateFormat("MMMM yyyy");
		String strCapMonth = sdfn.format(capDate != null ? capDate : todayDate);
		String strCurrMonth = sdfn.format(todayDate);

		if (capDate == null) {

			strNewMonthYear = "This Month";

		} else if (strCapMonth.equals(strCurrMonth)) {

			strNewMonthYear = getHeaderNameForThisMonth(capDate);

		} else {

			strNewMonthYear = getHeaderNameForOtherMonth(capDate);
		}

		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the header's layout params resolve
			// against the grid without adding it twice.
			convertView = mInflater.inflate(mHeaderResId, parent, false);
			holder = new HeaderViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.textView.setText(strNewMonthYear);

		return convertView;
	}

	@Override
	public String getItem(int position) {
		return URLS.get(position);
	}

	public Date getItemCapDate(int position) {
		return listCapDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Example: "...&p=%2Fpics%2Fa%20b.jpg&thumbnail_type=..." keeps "%2Fpics%2Fa%20b.jpg", cuts
	 * after the last "%2F" to "a%20b.jpg", and decodes it to "a b.jpg"; a URL without
	 * "&thumbnail_type" makes substring throw.
	 */
	String getFileNameFromURL(String url) {
		String alterofForwardFlash;
		try {
			String alterofForwardFlash_tmp = URLEncoder.encode("/", "UTF-8");
			alterofForwardFlash = alterofForwardFlash_tmp;
		} catch (UnsupportedEncodingException e1) {
			alterofForwardFlash = "%2F";
			e1.printStackTrace();
		}

		String newUrl = url;
		// take the path parameter and keep only its last (encoded) segment
		String newStr = newUrl.substring(0, newUrl.lastIndexOf("&thumbnail_type"));
		String newStr2 = newStr.substring(newStr.lastIndexOf("&p=") + 3);
		String newStr3 = newStr2.substring(newStr2.lastIndexOf(alterofForwardFlash)
				+ alterofForwardFlash.length());
		
		try {
			newStr3 = URLDecoder.decode(newStr3, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return newStr3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent; the image size is set explicitly further down.
			convertView = (RelativeLayout) mInflater.inflate(
					R.layout.gallery_item, null);

			holder = new ViewHolder();

			holder.img = (WebImageView) convertView
					.findViewById(R.id.webImageView);

			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);

			holder.vdoIcon = (ImageView) convertView
					.findViewById(R.id.vdoIcon);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// show the video icon for video files

		if (Utility.willThumbFormForVideo(getFileNameFromURL(URLS.get(position)))) {

			holder.vdoIcon.setVisibility(View.VISIBLE);
		} else {

			holder.vdoIcon.setVisibility(View.INVISIBLE);
		}

		// Placeholder shown until the thumbnail is set or loaded.
		holder.img.setNoImageDrawable(R.drawable.default_image);

		holder.img.setImageUrl(URLS.get(position));

		// check if the thumbnail image is already cached
		ImageCache imageCache = ImageLoader.getImageCache();
		boolean isCached = false;

		// check if image cache is available, if not load the images
		if (imageCache == null) {
			holder.img.loadImage();
		} else {
			// if image file was already cached set the image, else load it from
			// the internet
			isCached = imageCache.containsKey(URLS.get(position));
		}

		// Cached raw bytes are decoded straight into a bitmap; a decode failure is only printed.
		if (isCached) {
			try {

				byte[] imageRawData = imageCache.get(URLS.get(position));
				Bitmap image = BitmapFactory.decodeByteArray(imageRawData, 0,
						imageRawData.length);
				holder.img.setImageBitmap(image);
			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			holder.img.loadImage();
		}

		if (Utility.isTabletDevice(activity)) {
			if (Utility.isXlargeTabletDevice(activity)) {
				holder.img
						.setLayoutParams(new RelativeLayout.LayoutParams(200,
								200));
			} else {
				holder.img
						.setLayoutParams(new RelativeLayout.LayoutParams(150,
								150));
			}
		} else {

			// Phones fit three thumbnails per row: a width of 720 gives 720 / 3 - 5 = 235 pixels
			// square.
			holder.img.setLayoutParams(new RelativeLayout.LayoutParams(
					(width / 3) - 5, (width / 3) - 5));
		}

		// The checkbox takes no clicks or focus, so touches go to the grid cell instead of
		// toggling the box.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
		holder.checkBox.setFocusableInTouchMode(false);
		holder.checkBox.setTag("" + position);
		// A recycled view may still show a previous position's state, so the box is reset before
		// edit mode re-applies it.
		holder.checkBox.setChecked(false);
		holder.checkBox.setVisibility(View.INVISIBLE);

		if (getMode() == Constants.EDIT_MODE.intValue()) {
			if (checkBoxMap.containsKey(position)) {

				holder.checkBox.setChecked(true);

			}

			holder.checkBox.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setURLs(ArrayList<String> newURLs) {
		// Keeps the caller's list reference rather than a copy.
		this.URLS = newURLs;
	}

	public void setCapDate(ArrayList<Date> listcapDate) {
		this.listCapDate = listcapDate;
	}
	
	public ArrayList<Date> getCapDate() {
		return listCapDate;
	}

	public ArrayList<String> getURLs() {
		return URLS;
	}

	private void init(Context context, int headerResId,
			MyGallery activity1) {

		mHeaderResId = headerResId;
		mInflater = LayoutInflater.from(context);
		checkBoxMap = new HashMap<Integer, Boolean>();
		this.activity = activity1;
		display = activity.getWindowManager().getDefaultDisplay();
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
	}

	public void setMode(int _mode) {
		this.mode = _mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Caches the header's text view in the view tag so recycled headers skip findViewById.
	 */
	protected class HeaderViewHolder {
		public TextView textView;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		WebImageView img;
		ImageView vdoIcon;
	}

}
