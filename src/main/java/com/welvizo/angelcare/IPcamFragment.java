/*
 * Plays an IP camera stream in a VideoView inside a fragment hosted by an activity that must
 * implement MainPageInterface. onAttach stores that activity as listener, and onCreateView then
 * calls init, which depends on it throughout. init copies two .ini files through the listener into
 * the app's files directory, points IPcamController at that directory, starts its RTSP proxy, and
 * then opens PrefConstant.IPCAM_URI with a MediaController, starting playback once the stream is
 * prepared.
 */
package com.welvizo.angelcare;

import android.app.Activity;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvizo.angelcare.util.IPcamController;
import com.welvizo.angelcare_cn_kiss.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IPcamFragment extends Fragment implements
		FooterBarFragment.OnFooterPageChangeListener {

	public static final String TAG = "IPcamFragment";

	/**
	 * Stays null if the host does not implement MainPageInterface; init then fails on its first
	 * use of it.
	 */
	private MainPageInterface listener = null;

	/**
	 * Created in onCreateView but handles no messages.
	 */
	private Handler handler;
	private VideoView IPCamVedioView;


	// android ip camera
	private final String USER_NAME = "YOUR_USER_NAME";
	private final String PASSWORD = "YOUR_PASSWORD";

	private IPcamController iPcamController = new IPcamController();

	public native int StartRTSPProxy(String userName, String password);


	private MediaController controll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ip_cam, container, false);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};

		IPCamVedioView = (VideoView) v.findViewById(R.id.IPCamVedioView);

		setAction();

		init();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		MyApplication.log(TAG, "onAttach");
		try {
			// Only a debug log marks a failed cast; the fragment keeps running with a null
			// listener.
			listener = (MainPageInterface) activity;
		} catch (ClassCastException e) {
			if (MyApplication.inDebug) {
				MyApplication.log(getClass().getName(), "class["
						+ activity.toString()
						+ "]must implements MainPageInterface");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.log(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyApplication.log(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		if (listener != null) {
			// Header text is set only when a host listener exists.
			listener.setHeaderTitle("IPcam");
		}
		MyApplication.log(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.log(TAG, "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.log(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		MyApplication.log(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyApplication.log(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.log(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyApplication.log(TAG, "onDetach");
	}

	private void setAction() {

	}

	@Override
	public void onFooterBarChangePage() {

	}


	public void init() {

		try {
			// Config files are copied before the controller is pointed at the files directory and
			// the proxy is started; an IOException is printed in debug builds only and init goes
			// on.
			changeExecutionPath();
		} catch (IOException e1) {
			if (MyApplication.inDebug) {
				e1.printStackTrace();
			}
		}

		ContextWrapper context = listener.getContextWrapper();
		File path = context.getFilesDir();

		String pathString = path.getPath();
		iPcamController.switchExecutionPath(pathString);

		// The returned port is only logged; the video URI below comes from PrefConstant and not
		// from this value.
		int port = iPcamController.startRTSPProxy(USER_NAME, PASSWORD);
		MyApplication.logE("port","["+port+"]");

		controll = new MediaController(getActivity());

		controll.setMediaPlayer(IPCamVedioView);

		IPCamVedioView
				.setVideoURI(Uri.parse(PrefConstant.IPCAM_URI));

		IPCamVedioView.setMediaController(controll);

		// Playback starts only after preparation, on a new thread per prepare callback.
		IPCamVedioView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				new Thread() {
					public void run() {
						try {
							IPCamVedioView.start();
						} catch (Exception e) {
							if (MyApplication.inDebug) {
								e.printStackTrace();
							}
							MyApplication.logE("IPcam thread", e.toString());
						}
					}
				}.start();
			}
		});
		IPCamVedioView.requestFocus();
	}

	private void changeExecutionPath() throws IOException {

		setIniFileIntoContextPrivatePath("vcmc.ini");

		setIniFileIntoContextPrivatePath("RtspProxyConfig.ini");


	}

	/**
	 * Copies one named file from listener.getFile to listener.getOutPut with mode 0, sized by
	 * available() and filled by a single read call. Read errors propagate to changeExecutionPath;
	 * write errors are printed in debug builds only.
	 */
	private void setIniFileIntoContextPrivatePath(String fileName) throws IOException {

		InputStream inputStream = listener.getFile(fileName);

		int size = inputStream.available();

		byte[] buffer = new byte[size];

		inputStream.read(buffer);
		inputStream.close();

		// Bytes round-trip through a String with the platform default charset before writing.
		String vcmcText = new String(buffer);

		try {
			FileOutputStream fileOutputStream = listener.getOutPut(fileName, 0);
			fileOutputStream.write(vcmcText.getBytes());
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (MyApplication.inDebug) {
				e.printStackTrace();
			}
		}

	}

}
