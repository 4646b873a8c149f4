/*
 * Callback for CustomDialog buttons; returning true closes the dialog.
 */
package com.welvizo.angelcare.custom;

public class CustomDialogInterface {
public interface onClickListener {
	public boolean onClick();
}
}
