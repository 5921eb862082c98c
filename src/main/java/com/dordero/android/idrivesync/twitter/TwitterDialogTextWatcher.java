package com.dordero.android.idrivesync.twitter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.dordero.android.idrivesync.R;

/**
 * Enables the tweet dialog's OK button only while the text is not blank and fits in
 * R.integer.tweet_max_length characters.
 */
public class TwitterDialogTextWatcher implements TextWatcher {

	private Button okButton;

	public TwitterDialogTextWatcher(Button okButton) {
		this.okButton = okButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int maxLength = okButton.getResources().getInteger(R.integer.tweet_max_length);
		okButton.setEnabled(s.toString().trim().length() > 0 && s.length() <= maxLength);
	}
}
