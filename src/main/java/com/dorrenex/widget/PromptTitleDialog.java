/*
 * Builds a title-less dialog from its own layout and lets callers fill the title, message and
 * single button afterwards; the view fields are found in the constructor, so the setters work at
 * any time after new.
 */
package com.dorrenex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrenex.mobileoa.R;

/**
 * A prompt with a title, a message and one button (layout dialog_title_confirm).
 */
public class PromptTitleDialog extends Dialog {
	private TextView mTitle;
	private TextView mContent;
	private Button mButton;

	public PromptTitleDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, or the window throws; with no
		// system title the layout's tv_title is the only title shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_title_confirm);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mContent = (TextView) findViewById(R.id.content);
		mButton = (Button) findViewById(R.id.btn_ok);
	}

	/**
	 * Overridden so setTitle writes into the layout's title view instead of the hidden window
	 * title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mContent.setText(message);
	}

	/**
	 * The button shows text and calls the listener with (this, BUTTON_POSITIVE). It does not
	 * dismiss the dialog itself.
	 */
	public void setButton(String text, final DialogInterface.OnClickListener listener) {
		mButton.setText(text);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(PromptTitleDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}
}
