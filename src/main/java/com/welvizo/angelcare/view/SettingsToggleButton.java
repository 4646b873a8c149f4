package com.welvizo.angelcare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.welvizo.angelcare_cn_kiss.R;

/**
 * The on/off switch of the settings pages: a ToggleButton drawn by its on/off picture only.
 */
public class SettingsToggleButton extends ToggleButton {

	public SettingsToggleButton(Context context) {
		super(context);
		init();
	}

	public SettingsToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingsToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Empty on and off labels stop toggling from writing text; setText also clears the label the
	 * ToggleButton constructor already applied, so only the background picture shows.
	 */
	private void init() {
		setBackgroundResource(R.drawable.settings_toggle_btn_selector);
		setTextOn("");
		setTextOff("");
		setText("");
	}
}
