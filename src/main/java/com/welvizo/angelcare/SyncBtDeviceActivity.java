/*
 * Lets the user pick a measurement type and then a device brand, and swaps the center fragment to
 * the matching Bluetooth measuring screen. onCreate shows the device list and a non-cancelable
 * type chooser whose choice goes to the list fragment. When the list calls showSelectDeviceBrand,
 * the type, MAC and names are stored in fields. A brand chooser then routes to checkTaidocSupport
 * or checkOserioSupport, which either change the fragment or show an alert, and setDeviceInfo
 * reads the stored fields back. The isPause flag, true from onPause until the next onStart or
 * onResume, keeps choosers and progress dialogs from being created while paused.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvizo.angelcare.bluetooth.BluetoothChatFragment;
import com.welvizo.angelcare.bluetooth.DeviceListFragment;
import com.welvizo.angelcare.bluetooth.OserioWtFatFragment;
import com.welvizo.angelcare.bluetooth.TaidocBpFragment;
import com.welvizo.angelcare.custom.CustomDialog;
import com.welvizo.angelcare.custom.CustomDialogInterface;
import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

public class SyncBtDeviceActivity extends BaseActivity implements
		FooterBarFragment.OnFooterPageChangeListener,
		DeviceListFragment.DeviceListListener,
		BluetoothChatFragment.BluetoothChatListener {

	/**
	 * Created once in onCreate and reused on every switch; nowFragment holds whatever
	 * changeCenterFragment returned for the last switch.
	 */
	DeviceListFragment fragment_deviceList = null;
	OserioWtFatFragment fragment_oserioWtFat = null;
	TaidocBpFragment fragment_taidocBp = null;
	Fragment nowFragment = null;
	ProgressDialog pdialog = null;
	View editDeviceView = null;

	/**
	 * Set by showSelectDeviceBrand and read by setDeviceInfo and the brand checks; measureType is
	 * the index the list fragment passed, with 0 to 4 handled by the switches here.
	 */
	private String connectMac = "";
	private String connectDeviceName = "";
	private String connectDeviceCustomName = "";
	private int measureType = 0;

	boolean isPause = false;

	@Override
	public void setLayoutTextSize() {
	}

	@Override
	public void onFooterBarChangePage() {
		// Only while the device list is the current fragment does a footer page change show an
		// alert whose confirm closes the activity; on the measuring screens nothing happens here.
		if (nowFragment != null && nowFragment instanceof DeviceListFragment) {
			showAlert("", new CustomDialogInterface.onClickListener() {
				@Override
				public boolean onClick() {
					finish();
					return true;
				}
			});

		}
	}

	public void showAlert(String msg, CustomDialogInterface.onClickListener listener) {
		new CustomDialog.Builder(this).setTitle(getString(R.string.text_alert))
				.setMessage(msg).setCenterButton(getString(R.string.btn_confirm), listener)
				.create().show();
		
	}

	@Override
	public void clickBack() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		isPause = false;

		fragment_deviceList = new DeviceListFragment();
		fragment_oserioWtFat = new OserioWtFatFragment();
		fragment_taidocBp = new TaidocBpFragment();

		// The device list is the first center fragment, and the returned fragment becomes
		// nowFragment, which onFooterBarChangePage tests.
		nowFragment = changeCenterFragment(fragment_deviceList,MeasureRecordsFragment.class.getName(), false);

		// isPause was just cleared, so the chooser is always built here. The list index becomes
		// the measure type, for example the second entry passes 1; the chooser cannot be dismissed
		// without a choice, and cancel finishes the activity.
		if (!isPause) {
			final String[] deviceNames = { "\ufffd\ufffd\ufffd\ufffd", "", "", "", "" };
			AlertDialog adialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setItems(deviceNames,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									fragment_deviceList.setMeasureType(which);
								}
							})
					.setNeutralButton(getString(R.string.btn_cancel),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			adialog.setCancelable(false);
			adialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		isPause = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void showProgressDialog(String title, String msg) {
		hideProgressDialog();

		// While paused no progress dialog is created, but any earlier one has already been
		// dismissed above.
		if (!this.isPause) {
			pdialog = ProgressDialog.show(this, title, msg);
		}
	}

	@Override
	public void hideProgressDialog() {
		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
	}

	@Override
	public void showAlertDialog(String title, String msg, CustomDialogInterface.onClickListener listener) {
		new CustomDialog.Builder(this).
		setTitle(title).
		setMessage(msg).
		setCenterButton(getString(R.string.btn_confirm), listener).
		create().show();
	}

	@Override
	public void showDeviceNameEditView(String deviceName) {
		// The edit overlay is inflated and added to the content only on the first call. It stays
		// attached; later calls just refill the text and show it again, and hideDeviceNameEditView
		// sets it GONE.
		if (editDeviceView == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			editDeviceView = View.inflate(this,
					R.layout.device_custom_name_dialog, null);
			// 文字大小
			MyApplication.setTextSize(
					editDeviceView.findViewById(R.id.textView01),
					GlobalTextSize.DIALOG_TITLE);
			MyApplication.setTextSize(
					editDeviceView.findViewById(R.id.dialog_edittext_1),
					GlobalTextSize.DIALOG_CONTENT);
			MyApplication.setTextSize(
					editDeviceView.findViewById(R.id.button_cancel),
					GlobalTextSize.BUTTON);
			MyApplication.setTextSize(
					editDeviceView.findViewById(R.id.button_save),
					GlobalTextSize.BUTTON);

			editDeviceView.findViewById(R.id.button_save).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (editDeviceView != null) {
								String customName = ((EditText) editDeviceView
										.findViewById(R.id.dialog_edittext_1))
										.getText().toString();

								if (fragment_deviceList != null) {
									// Only the custom name is given to the list fragment; the
									// other three arguments are null, and the overlay is hidden
									// afterwards whatever the text.
									fragment_deviceList.saveMesureDeviceInfo(
											null, null, null, customName);
								}

								hideDeviceNameEditView();
							}
						}
					});

			editDeviceView.findViewById(R.id.button_cancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							hideDeviceNameEditView();
						}
					});

			// Starts hidden, so the first showing below takes the same visible-plus-fade-in path
			// as later ones.
			editDeviceView.setVisibility(View.GONE);
			addContentView(editDeviceView, lp);
		}

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		((EditText) editDeviceView.findViewById(R.id.dialog_edittext_1))
				.setText(deviceName);
		editDeviceView.setVisibility(View.VISIBLE);
		editDeviceView.startAnimation(animation);
	}

	@Override
	public void hideDeviceNameEditView() {
		if (editDeviceView != null) {
			editDeviceView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showSelectDeviceBrand(int measureType, String deviceMac,String deviceName, String deviceCustomName) {

		// Stored before the isPause check, so setDeviceInfo sees these values even when the
		// chooser is not shown.
		this.measureType = measureType;
		connectMac = deviceMac;
		connectDeviceName = deviceName;
		connectDeviceCustomName = deviceCustomName;

		String[] deviceNames = new String[] { "", "", "" };

		if (!isPause) {
			AlertDialog adialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setItems(deviceNames,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// Entry 0 tries the Taidoc screen and entry 1 the Oserio
									// screen; entry 2 only shows an alert, and any screen change
									// depends on the stored measureType.
									switch (which) {
									case 0:
										checkTaidocSupport("");
										break;
									case 1:
										checkOserioSupport("");
										break;
									case 2:
										showAlertDialog(
												getString(R.string.text_alert),
												"", null);
										break;
									}
								}
							})
					.setNeutralButton(getString(R.string.btn_cancel), null)
					.create();

			adialog.setCancelable(false);
			adialog.show();
		}
	}

	private void checkTaidocSupport(String brandName) {
		// Only measure type 0 opens the Taidoc fragment, with true as the third argument; every
		// other type, including unknown values, shows an alert instead.
		switch (measureType) {
		case 0:
			nowFragment = changeCenterFragment(fragment_taidocBp,
					fragment_taidocBp.getClass().getName(), true);
			break;
		case 1:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 2:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 3:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 4:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		default:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		}
	}

	private void checkOserioSupport(String brandName) {
		// Measure types 3 and 4 share the Oserio fragment; types 0 to 2 and any other value show
		// an alert.
		switch (measureType) {
		case 0:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 1:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 2:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		case 3:
		case 4:
			nowFragment = changeCenterFragment(fragment_oserioWtFat,
					fragment_oserioWtFat.getClass().getName(), true);
			break;
		default:
			showAlertDialog(getString(R.string.text_alert), ""
					+ brandName
					+ "", null);
			break;
		}
	}

	@Override
	public void setDeviceInfo(TextView text_deviceName, TextView text_deviceMac, TextView text_type) {
		// The custom name wins when it is non-empty; for example, an empty custom name with device
		// name "X" shows "X". The label switch covers types 0 to 4, and any other value leaves
		// text_type unchanged.
		text_deviceName.setText(connectDeviceCustomName.equals("") ? connectDeviceName: connectDeviceCustomName);
		text_deviceMac.setText(connectMac);
		switch (measureType) {
		case 0:
			text_type.setText("\ufffd\ufffd\ufffd\ufffd");
			break;
		case 1:
			text_type.setText("");
			break;
		case 2:
			text_type.setText("");
			break;
		case 3:
			text_type.setText("");
			break;
		case 4:
			text_type.setText("");
			break;
		}
	}

	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


}
