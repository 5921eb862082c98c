package com.dordero.android.idrivesync.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.android.idrivesync.R;

/**
 * A compound view that contains an EditText and an embedded "clear text"
 * button. The button appears only when the EditText has focus and is not
 * empty. Touching the button clears the text.
 */
public class ClearableEditText extends RelativeLayout {

	EditText edit_text;
	String schema = "http://schemas.android.com/apk/res/android";
	Button btn_clear;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	/**
	 * Copies selected android: attributes from the XML onto the inner EditText. For the int and
	 * resource attributes, -1 means "not given".
	 */
	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int maxLength = -1, resource = -1, imeoption = -1, backGroundResorce = -1;
		boolean isPassword = false;
		boolean isEditable = true;
		int lines = 1;
		boolean singleLine = true;
		int contentdesc = -1;
		// An exception here leaves every attribute not yet read at its default.
		try {
			maxLength = attrs.getAttributeIntValue(schema, "maxLength",
					maxLength);
			// If no literal value is found, the attribute is read as an integer resource id and
			// resolved through the resources.
			if (maxLength == -1) {
				maxLength = attrs.getAttributeResourceValue(schema,
						"maxLength", maxLength);
				if (maxLength != -1)
					maxLength = getContext().getResources().getInteger(
							maxLength);
			}
			resource = attrs.getAttributeResourceValue(schema, "hint", resource);
			imeoption = attrs.getAttributeIntValue(schema, "imeOptions",
					imeoption);
			backGroundResorce = attrs.getAttributeResourceValue(schema,
					"background", -1);
			isPassword = attrs.getAttributeBooleanValue(schema, "password",
					isPassword);
			isEditable = attrs.getAttributeBooleanValue(schema, "editable",
					isEditable);
			lines = attrs.getAttributeIntValue(schema, "lines", lines);
			singleLine = attrs.getAttributeBooleanValue(schema, "singleLine",
					singleLine);
			contentdesc = attrs.getAttributeResourceValue(schema,
					"contentDescription", contentdesc);

		} catch (Exception e) {
			e.printStackTrace();
		}
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// contentDescription is compared as a resource id to choose between the two layouts.
		if (contentdesc == R.string.edittext_tag) {
			// Layout variant with its own background
			inflater.inflate(R.layout.clearable_edit_text_withbg, this, true);
		} else
			inflater.inflate(R.layout.clearable_edit_text, this, true);

		// Both layouts must tag the EditText "edittext" and the button "button". findViewWithTag
		// returns null otherwise, and the calls below would throw.
		this.edit_text = (EditText) findViewWithTag("edittext");

		if (!isEditable)
			edit_text.setKeyListener(null);
		// The input type is always replaced. The password variation is added only when
		// password="true".
		if (!isPassword)
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Only non-default values are applied, so the layout's own settings otherwise remain.
		if (!singleLine) {
			edit_text.setSingleLine(singleLine);
			if (lines != 1)
				edit_text.setLines(lines);
		}

		edit_text.setTypeface(Typeface.DEFAULT);

		if (resource != -1)
			edit_text.setHint(resource);
		if (maxLength != -1) {
			InputFilter maxLengthFilter = new InputFilter.LengthFilter(
					maxLength);
			// setFilters replaces any filters from the layout with just this length filter.
			edit_text.setFilters(new InputFilter[] { maxLengthFilter });

		}
		if (imeoption == -1) {
			edit_text
					.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			edit_text
					.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		} else {
			edit_text.setImeOptions(imeoption);
		}

		if (backGroundResorce != -1)
			edit_text.setBackgroundResource(backGroundResorce);

		btn_clear = (Button) findViewWithTag("button");

		// The clear button stays hidden until the user enters text.
		btn_clear.setVisibility(View.INVISIBLE);

		/*
		 * Clears the typed text when clear button is pressed
		 */

		clearText();

		/*
		 * Shows the clear button while text is present and the edit text has
		 * focus, hides it otherwise.
		 */
		showHideClearButton();
	}

	/**
	 * 
	 * Clear text in edit text box when clear button is pressed.
	 * 
	 * */
	void clearText() {
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edit_text.setText("");
			}
		});
	}

	/**
	 * 
	 * Shows the clear button when the user adds text and hides it when no
	 * text is present in the edit text box. When focus moves away from the
	 * edit text box the clear button is hidden; when focus returns it is shown
	 * again if text is present.
	 * 
	 * */
	void showHideClearButton() {
		/* Show hide clear button when user will enter/remove text in edit text */
		edit_text.addTextChangedListener(new TextWatcher() {

			// Visibility follows the text length on every change, including setText and the clear
			// button's own setText("").
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Show clear button if text is present else hide clear button.
				if (s.length() > 0)
					btn_clear.setVisibility(View.VISIBLE);
				else
					btn_clear.setVisibility(View.INVISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		/*
		 * Show hide clear button when the edit text gains or loses focus.
		 */
		edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				CharSequence text = edit_text.getText().toString();
				// When focus leaves, the button is hidden whatever the text.
				if (hasFocus)
					if (text.length() > 0)
						btn_clear.setVisibility(View.VISIBLE);
					else
						btn_clear.setVisibility(View.INVISIBLE);
				else
					btn_clear.setVisibility(View.INVISIBLE);

			}
		});
	}

	public Editable getText() {
		return edit_text.getText();
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		edit_text.addTextChangedListener(textWatcher);
	}

	public void setError(CharSequence error) {
		edit_text.setError(error);

	}

	public void setHint(int searchname) {
		edit_text.setHint(searchname);

	}

	public void removeTextChangedListener(TextWatcher oTextWatcher) {
		edit_text.removeTextChangedListener(oTextWatcher);

	}

	public void setText(String oldFileName) {
		edit_text.setText(oldFileName);

	}

	private int stateToSave;

	@Override
	public Parcelable onSaveInstanceState() {
		// Force our ancestor class to save its state
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.stateToSave = this.stateToSave;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		// A state not produced by onSaveInstanceState goes straight to the parent.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.stateToSave = ss.stateToSave;
	}

	/**
	 * Holds the parent state plus one int. writeToParcel and the Parcel constructor must write and
	 * read fields in the same order.
	 */
	static class SavedState extends BaseSavedState {
		int stateToSave;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.stateToSave = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.stateToSave);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		edit_text.setOnEditorActionListener(listener);

	}

	public ColorStateList getHintTextColors() {
		return edit_text.getHintTextColors();

	}

	public void setHint(Spanned fromHtml) {
		edit_text.setHint(fromHtml);

	}

	/**
	 * This replaces the focus listener set in showHideClearButton, so focus changes stop updating
	 * the clear button.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		edit_text.setOnFocusChangeListener(listener);

	}
}
