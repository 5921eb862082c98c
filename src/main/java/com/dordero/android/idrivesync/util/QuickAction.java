package com.dordero.android.idrivesync.util;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordero.android.idrivesync.R;

/**
 * A popup bar of actions shown next to a view, in a row (orientation 0) or a column (1). It also
 * carries the details of the file or workspace the popup was opened for, so the click listener
 * needs nothing else. A tap on an item calls the listener with the item's position, its id and
 * its view (which holds the icon as R.id.iv_icon), then closes the popup.
 */
public class QuickAction {

	private static final int VERTICAL = 1;

	private final PopupWindow mWindow;
	private final View mRootView;
	private final ViewGroup mTrack;
	private final LayoutInflater mInflater;
	private final int mOrientation;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private String fullPath;
	private String subAcctID;
	private String fileName;
	private String requestType;
	private String fileVersion;
	private String fileContentLength;
	private String fileThumb;
	private String fileLMD;
	private String fileShare;
	private String fileType;

	public QuickAction(Context context, int orientation) {
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical
				: R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout draws the background; the window's own one only lets outside taps close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public View getContentView() {
		return mRootView;
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();

		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical
				: R.layout.action_item_horizontal, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		text.setText(action.getTitle());

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId, v);
				}
				if (mDismissListener != null) {
					mDismissListener.onDismiss(pos, actionId);
				}
				dismiss();
			}
		});
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/** Any style but 0 gives the popup the platform's dialog animation from the next show on. */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}

	/**
	 * Shows the popup centred on the anchor, below it when there is more room below, otherwise
	 * above it, and kept inside the screen.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();

		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2,
				metrics.widthPixels - rootWidth));
		int roomAbove = anchorRect.top;
		int roomBelow = metrics.heightPixels - anchorRect.bottom;
		int y = roomBelow >= roomAbove ? anchorRect.bottom : Math.max(0, anchorRect.top - rootHeight);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getSubAcctID() {
		return subAcctID;
	}

	public void setSubAcctID(String subAcctID) {
		this.subAcctID = subAcctID;
	}

	public String get_fileName() {
		return fileName;
	}

	public void set_fileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getFileContentLength() {
		return fileContentLength;
	}

	public void setFileContentLength(String fileContentLength) {
		this.fileContentLength = fileContentLength;
	}

	public String getFileThumb() {
		return fileThumb;
	}

	public void setFileThumb(String fileThumb) {
		this.fileThumb = fileThumb;
	}

	public String getFileLMD() {
		return fileLMD;
	}

	public void setFileLMD(String fileLMD) {
		this.fileLMD = fileLMD;
	}

	public String getFileShare() {
		return fileShare;
	}

	public void setFileShare(String fileShare) {
		this.fileShare = fileShare;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId, View v);
	}

	/**
	 * onDismiss(position, id) tells which item's tap closes the popup; onDismiss() follows every
	 * close.
	 */
	public interface OnDismissListener {
		void onDismiss();

		void onDismiss(int viewPosition, int id);
	}
}
