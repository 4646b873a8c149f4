/*
 * Scans for a QR code through the legacy camera API. The camera is opened in onResume and released
 * in onPause, while the preview surface arrives separately through the holder callbacks. The
 * preview starts only once both exist, from whichever of onResume or surfaceCreated comes second.
 * Each preview frame's luminance plane goes to a ZXing reader limited to QR codes. The first
 * decoded text is broadcast within this app's package, and the done flag drops any frames still
 * delivered before finish takes effect.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner. Every camera preview frame is decoded; the first code found is broadcast as
 * "get_qr_code" with the text in the extra "imei", and the screen closes. The optional
 * "description" extra is shown under the preview.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private static final String ACTION_QR_CODE = "get_qr_code";
	private static final String EXTRA_CODE = "imei";
	private static final String EXTRA_DESCRIPTION = "description";

	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera = null;
	private SurfaceHolder holder = null;
	private boolean hasSurface = false;
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		String description = getIntent().getStringExtra(EXTRA_DESCRIPTION);
		if (description != null) {
			((TextView) findViewById(R.id.status_view)).setText(description);
		}

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		// TRY_HARDER makes the reader search each frame more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);

		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null when there is no back-facing camera and throws when the
			// camera is unavailable; both cases close the screen.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera not available", e);
		}
		if (camera == null) {
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		// When the surface already exists, surfaceCreated will not fire again, so the preview must
		// start here; otherwise surfaceCreated starts it.
		if (hasSurface) startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The frame callback is removed before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done || data == null || cam == null) return;
		Camera.Size size = cam.getParameters().getPreviewSize();
		// A frame must hold at least the full luminance plane, for example 640 x 480 = 307200
		// bytes.
		if (data.length < size.width * size.height) return;
		// The Y plane of the NV21 frame is the luminance the reader needs
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // no code in this frame
		} finally {
			// The reset runs after every attempt, found or not, so each frame starts from fresh
			// decoder state while the hints set in onCreate stay.
			reader.reset();
		}
		done = true;
		Intent intent = new Intent(ACTION_QR_CODE);
		// Restricting the broadcast to this package keeps other apps' receivers from getting the
		// code.
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CODE, result.getText());
		sendBroadcast(intent);
		finish();
	}
}
