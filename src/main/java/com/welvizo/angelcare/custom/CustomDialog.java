/*
 * Builds a themed Android dialog with a title, a message, up to three buttons, an optional
 * agreement checkbox and a scroll area for a custom view. The nested Builder creates the dialog in
 * its constructor and forwards each fluent setter to it; create hands back that same instance.
 * Each button handler calls the caller's onClickListener and dismisses the dialog only when it
 * returns true, or at once when no listener is set. Toggling the checkbox enables or disables the
 * right button. onStart widens the window to 99% of MyApplication.screenSizePxS.
 */
package com.welvizo.angelcare.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.custom.CustomDialogInterface.onClickListener;
import com.welvizo.angelcare_cn_kiss.R;

import java.util.ArrayList;

public class CustomDialog extends Dialog {
	/**
	 * Every constructor creates the dialog at once, so each setter changes the real views before
	 * show. create returns that object itself.
	 */
	public static class Builder {
		public static enum DialogStyle {
			STYLE_WHITE, STYLE_ORANGE
		};

		private CustomDialog dialog = null;

		public Builder(Context context) {
			this.dialog = new CustomDialog(context);
		}
		

		public Builder(Context context,  int theme) {
			this.dialog = new CustomDialog(context, theme);
		}
		
		public Builder(Context context, boolean isProgressDialog) {
			this.dialog = new CustomDialog(context, isProgressDialog);
		}

		/** those styles don't be define yet
		 * @param context
		 * @param style
		 * @return
		 */
		public Builder setStyle(Context context, DialogStyle style) {
			// Replaces the dialog with a new STYLE_1 instance, which discards any title, message
			// or buttons set earlier, so call this before the other setters.
			this.dialog = new CustomDialog(context, CustomDialog.STYLE_1);

			return this;
		}

		public Builder setTitle(String title) {
			this.dialog.setTitle(title);
			return this;
		}


		public Builder setMessage(String msg) {
			this.dialog.setMessage(msg);
			return this;
		}
		public Builder setMessage(Spanned spanned) {
			this.dialog.setMessage(spanned);
			return this;
		}

		public Builder setLeftButton(String text, onClickListener customInterface) {
			this.dialog.setLeftButton(text, customInterface);
			return this;
		}

		public Builder setCenterButton(String text, onClickListener customInterface) {
			this.dialog.setCenterButton(text, customInterface);
			return this;
		}

		public Builder setRightButton(String text, onClickListener customInterface) {
			this.dialog.setRightButton(text, customInterface);
			return this;
		}

		public Builder setCheckBox(String text) {
			this.dialog.setCheckBox(text);
			return this;
		}
		
		/**
		 * True only while the checkbox is on screen and checked.
		 */
		public boolean checkBoxIsCheck(){
			return this.dialog.checkBoxIsCheck();
		}

		public CustomDialog create() {
			return this.dialog;
		}

		/**
		 * Returns the inflated view without adding it to the dialog. setView(Context, int)
		 * inflates the same way and then places the view in the scroll area.
		 */
		public View inflateView(Context context, int xmlViewId){
			LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService
					  (Context.LAYOUT_INFLATER_SERVICE);
			return  inflater.inflate(xmlViewId, null);
		}
		public Builder setView(Context context, int xmlViewId){
			LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService
					  (Context.LAYOUT_INFLATER_SERVICE);
			return  setView(inflater.inflate(xmlViewId, null));
		}
		public Builder setView(View v){
			this.dialog.setView(v);
			return this;
		}
		public Builder setButtonClickEvent(View v ,onClickListener customInterface) {
			this.dialog.setButtonClickEvent(v,customInterface);
			return this;
		}

		public boolean isShowing() {
			return dialog.isShowing();
		}
	}

	public static final int STYLE_1 = R.style.CustomDialogTheme1;

	private Context context = null;
	/**
	 * Listeners for the left, center and right buttons. The click handlers read these fields at
	 * click time, so the listener from the latest setter call is the one used.
	 */
	private onClickListener customInterface1 = null;
	private onClickListener customInterface2 = null;
	private onClickListener customInterface3 = null;
	private String showingMessage = "";

	/**
	 * Created on the first setButtonClickEvent call. Each listener's position in this list is
	 * stored as the clicked view's tag.
	 */
	ArrayList<onClickListener> listenerList = null;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialogTheme1);
		this.context = context;
		// The layout is set in the constructor, so findViewById in the setters works before the
		// dialog is shown.
		setContentView(R.layout.custom_dialog);
	}

	public CustomDialog(Context context, boolean isProgressDialog) {
		super(context, R.style.CustomDialogTheme1);
		this.context = context;
		if (isProgressDialog) {
			setContentView(R.layout.custom_dialog_progress);
		}else{
			setContentView(R.layout.custom_dialog);
		}
		
	}
	

	public CustomDialog(Context context, int style) {
		super(context, style);
		this.context = context;
		setContentView(R.layout.custom_dialog);
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Example: screenSizePxS of 1080 gives 1080 * 0.99 = 1069.2, which truncates to a width of
		// 1069 px.
		lp.width = (int) (MyApplication.screenSizePxS*0.99f);
		getWindow().setAttributes(lp);
	}

	public void setView(View v) {
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll_field);
		// A ScrollView accepts only one direct child, so the old content is removed first and a
		// second setView call replaces it.
		scroll.removeAllViews();
		scroll.addView(v);
	}

	/** set this dialog's title
	 * @param titleId
	 */
	@Override
	public void setTitle(int titleId) {
		setTitle(context.getString(titleId));
	}

	public  void setTitle(String title) {
		TextView titleLabel = (TextView) findViewById(R.id.dialog_title);
		titleLabel.setText(title);
	}
	
	/** set this dialog's message
	 * @param msgId
	 */
	public void setMessage(int msgId) {
		setMessage(context.getString(msgId));
	}
	
	public void setMessage(String msg) {
		showingMessage = msg;
		TextView content = (TextView) findViewById(R.id.dialog_content);
		content.setText(showingMessage);
		// Only this overload applies textSizePxL; the Spanned overload keeps the size given by the
		// layout.
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
	}

	public void setMessage(Spanned msg) {
		// showingMessage keeps only the plain text, while the view shows the styled text.
		showingMessage = msg.toString();
		TextView content = (TextView) findViewById(R.id.dialog_content);
		content.setText(msg);
	}

	/** append a String to message, if this message is already added,this 
	 * method won't added it twice.
	 * 
	 * @param msg
	 */
	public void appendMessage(String msg){
		TextView content = (TextView) findViewById(R.id.dialog_content);
	
		// This is a substring test on the displayed text. A msg already contained anywhere, such
		// as "OK" inside "Not OK", is skipped. An empty msg is always found at index 0, so it is
		// never appended.
		if(content.getText().toString().indexOf(msg) > -1){
			return;
		}
		
		// The same newline and text go to both showingMessage and the view, so the two stay in
		// step.
		showingMessage = showingMessage + "\n" + msg;
		content.append("\n"); 
		content.append(msg);
	}
	
	public void setLeftButton(String text, onClickListener customInterface) {
		customInterface1 = customInterface;
		Button button1 = (Button) findViewById(R.id.buttonLeft);		
		button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		button1.setText(text);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A listener that returns false keeps the dialog open, for example to reject
				// input. It must return true to close the dialog.
				if (customInterface1 != null) {
					if(customInterface1.onClick()) {
						dismissThis();
					}
				} else {
					dismissThis();
				}
			}
		});
		button1.setVisibility(View.VISIBLE);
	}

	public void setCenterButton(String text, onClickListener customInterface) {
		customInterface2 = customInterface;
		Button button2 = (Button) findViewById(R.id.buttonCenter);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		button2.setText(text);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (customInterface2 != null) {
					if(customInterface2.onClick()) {
						dismissThis();
					}
				} else {
					dismissThis();
				}
			}
		});
		button2.setVisibility(View.VISIBLE);
	}

	/**custom a center button2
	 * @param text
	 * @param customInterface
	 * @param ll
	 */
	public void setCenterButton(String text, onClickListener customInterface, View.OnClickListener ll) {
		customInterface2 = customInterface;
		Button button2 = (Button) findViewById(R.id.buttonCenter);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		button2.setText(text);
		// Clicks go only to ll, so the dialog is not dismissed unless ll does it itself.
		button2.setOnClickListener(ll);
		button2.setVisibility(View.VISIBLE);
	}
	
	public void setRightButton(String text, onClickListener customInterface) {
		customInterface3 = customInterface;
		Button button3 = (Button) findViewById(R.id.buttonRight);
		button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		button3.setText(text);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (customInterface3 != null) {
					if(customInterface3.onClick()) {
						dismissThis();
					}
				} else {
					dismissThis();
				}
			}
		});
		button3.setVisibility(View.VISIBLE);
	}
	
	/** set Button3 enabled or not
	 * @param enabled
	 */
	public void setRightButtonEnabled(boolean enabled) {
		Button button3 = (Button) findViewById(R.id.buttonRight);
		// The disabled state also swaps the background and text colour, so the button looks
		// inactive as well as ignoring taps.
		if(!enabled) {
			button3.setEnabled(false);
			button3.setBackgroundResource(R.drawable.disable_button);
			button3.setTextColor(context.getResources().getColor(R.color.disable_btn_color));
		}
		else {
			button3.setEnabled(true);
			button3.setBackgroundResource(R.drawable.login_btn_orange);
			button3.setTextColor(context.getResources().getColor(R.color.main_text_color));
		}
	}
	
	/** set and add the CheckBox with text to the focus of message
	 * @param text
	 */
	private void setCheckBox(String text) {
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_agree);
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		checkBox.setText(text);
		checkBox.setChecked(false);
		// Each toggle sets the right button's enabled state to match the box.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setRightButtonEnabled(isChecked);
			}
		});
		checkBox.setVisibility(View.VISIBLE);
	}
	
	/** if the CheckBox which is added in CustomDialog is visible ,and if user 
	 * was checked the CheckBox. return true, else return false
	 *
	 * @return
	 */
	private boolean checkBoxIsCheck() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_agree);
		// isShown is false while the dialog is not on screen or the checkbox is hidden, so the
		// result is false in those cases even if the box is checked.
		if (checkBox.isShown()) {
			return checkBox.isChecked();
		} else {
			return false;
		}
	}

	public void setButtonClickEvent(View v, onClickListener l) {
		// Example: the third non-null listener registered is stored at index 2, so its view gets
		// the tag "2". A null listener adds no tag, and clicking that view just dismisses the
		// dialog.
		if (listenerList == null) listenerList = new ArrayList<onClickListener>();
		if (l != null) {
			listenerList.add(l);
			v.setTag("" + (listenerList.size() - 1));
		}		
		if (v instanceof Button) ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.textSizePxL);
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					// Turns the tag back into the list index to find this view's listener.
					onClickListener ll = listenerList.get(Integer.parseInt(v.getTag().toString()));
					if (ll.onClick()) {
						dismissThis();
					}
				}else{
					dismissThis();
				}
				
			}
		});
	}

	private void dismissThis(){
		this.dismiss();
	}
	
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

}
