/*
 * Manages a single serial-port Bluetooth link using three kinds of worker thread: one accepting
 * while listening, one making an outgoing attempt, and one reading and writing once connected. The
 * thread references and mState are guarded by the service's monitor. Worker threads take the same
 * lock before handing off and check that they are still the current thread, so a cancelled attempt
 * cannot take over. A failed or lost link either returns to listening or, after stopBtService,
 * ends in STATE_NONE. The handler receives state changes, the device name, toasts, a copy of each
 * block read and each block written.
 */
package com.welvizo.angelcare.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps one RFCOMM link to a meter: a thread that listens for incoming connections, a thread
 * that connects to a device, and a thread that reads and writes once connected. Every state
 * change and every block of data goes to the handler with the MESSAGE_* codes of
 * BluetoothChatFragment.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    // Name of the SDP record when listening
    private static final String NAME = "AngelCareBt";

    // The meters are serial-port (SPP) devices
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;
    // Set by stopBtService: a failed or lost link then goes to STATE_NONE instead of listening again
    private boolean mStopped = false;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        // Every call posts a message, even when the state does not change; arg1 carries the new
        // state to the handler's thread.
        mHandler.obtainMessage(BluetoothChatFragment.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Starts listening for incoming connections (STATE_LISTEN). */
    public synchronized void start() {
        Log.d(TAG, "start");
        mStopped = false;
        // An outgoing attempt or a live link is closed before listening, and an accept thread that
        // is already running is kept rather than opened twice.
        cancelConnectThreads();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** Connects to the device; secure selects an authenticated RFCOMM socket. */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to: " + device);
        mStopped = false;
        // The accept thread is left running, so an incoming connection can still win while this
        // attempt is in progress.
        cancelConnectThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(TAG, "connected");
        // The connect thread clears its own reference before calling this, so this cancel does not
        // close the socket that just connected. When the accept thread calls it, its own server
        // socket is closed and it then returns.
        cancelConnectThreads();
        cancelAcceptThread();

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(BluetoothChatFragment.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChatFragment.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /** Stops all threads (STATE_NONE). */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        cancelConnectThreads();
        cancelAcceptThread();
        // Posting only on a real change avoids a redundant STATE_NONE message.
        if (mState != STATE_NONE) setState(STATE_NONE);
    }

    /** Stops the service so that a later failure or loss does not start listening again. */
    public synchronized void stopBtService() {
        Log.d(TAG, "stopBtService");
        // Unlike stop(), this posts no state change; mState keeps its value until a later failure
        // or loss moves it to STATE_NONE.
        mStopped = true;
        cancelConnectThreads();
        cancelAcceptThread();
    }

    /** Writes to the connected thread; ignored when not connected. */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            // The thread is read under the lock but written to outside it, so a slow write does
            // not block state changes. A link cancelled in between makes the write fail, and that
            // failure is only logged.
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        if (r == null) return;
        r.write(out);
    }

    /**
     * Callers hold the lock. Closing a thread's socket makes its blocking call throw, which ends
     * that thread.
     */
    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAcceptThread() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(BluetoothChatFragment.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChatFragment.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void connectionFailed() {
        sendToast("Unable to connect device");
        restartOrStop();
    }

    private void connectionLost() {
        sendToast("Device connection was lost");
        restartOrStop();
    }

    /**
     * For example, a lost link while not stopped calls start(), which returns to STATE_LISTEN and
     * opens an accept thread if none is running.
     */
    private synchronized void restartOrStop() {
        if (mStopped) {
            if (mState != STATE_NONE) setState(STATE_NONE);
        } else {
            start();
        }
    }

    /** Waits for an incoming connection until one is accepted or it is cancelled. */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // Incoming links are accepted on an insecure RFCOMM socket, whatever connect() is
                // asked to use.
                tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "listen() failed", e);
            }
            // If listening failed the socket is null and run ends at once, while the state still
            // reads STATE_LISTEN.
            mmServerSocket = tmp;
            // As a daemon thread it does not keep the process alive.
            setDaemon(true);
        }

        public void run() {
            setName("AcceptThread");
            if (mmServerSocket == null) return;
            while (true) {
                BluetoothSocket socket;
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    // accept throws once cancel closes the server socket, which ends the loop.
                    break;
                }
                if (socket == null) continue;
                synchronized (BluetoothChatService.this) {
                    // An incoming link is taken only while listening or connecting; in any other
                    // state it is closed and accept waits again.
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close() of unwanted socket failed", e);
                }
            }
        }

        void cancel() {
            try {
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
            interrupt();
        }
    }

    /** Makes an outgoing connection; it either succeeds or fails. */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = secure ? device.createRfcommSocketToServiceRecord(MY_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
            setDaemon(true);
        }

        public void run() {
            setName("ConnectThread");
            if (mAdapter != null) {
                try {
                    // A running device scan slows down a connection attempt, so it is stopped
                    // first.
                    mAdapter.cancelDiscovery();
                } catch (SecurityException e) {
                    Log.e(TAG, "cancelDiscovery() failed", e);
                }
            }
            if (mmSocket == null) {
                connectionFailed();
                return;
            }
            try {
                mmSocket.connect();
            } catch (IOException | SecurityException e) {
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() socket during connection failure", e2);
                }
                synchronized (BluetoothChatService.this) {
                    // A replaced or cancelled thread gives up quietly, so it cannot report a
                    // failure or restart listening over a newer attempt.
                    if (mConnectThread != this) return; // cancelled
                    mConnectThread = null;
                }
                connectionFailed();
                return;
            }
            synchronized (BluetoothChatService.this) {
                // This check runs under the same lock that connect and stop use, so a connection
                // that succeeds after being cancelled is closed rather than adopted.
                if (mConnectThread != this) { // cancelled while connecting
                    try {
                        mmSocket.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close() of cancelled socket failed", e);
                    }
                    return;
                }
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /** Reads from and writes to the connected socket. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Set before the socket is closed, so the reader treats its resulting exception as a
         * deliberate end rather than a lost connection.
         */
        private volatile boolean cancelled = false;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            setDaemon(true);
        }

        public void run() {
            setName("ConnectedThread");
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    // If the streams could not be opened, mmInStream is null, and the resulting
                    // NullPointerException takes the lost-connection path at once.
                    int bytes = mmInStream.read(buffer);
                    // read returns -1 at end of stream, which is sent down the same path as an IO
                    // error.
                    if (bytes < 0) throw new IOException("end of stream");
                    // A fresh array per read, so the handler never sees a buffer being overwritten
                    mHandler.obtainMessage(BluetoothChatFragment.MESSAGE_READ, bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (IOException | NullPointerException e) {
                    if (!cancelled) {
                        synchronized (BluetoothChatService.this) {
                            // The reference is cleared only if it is still current, so a newer
                            // link is left untouched.
                            if (mConnectedThread == this) mConnectedThread = null;
                        }
                        connectionLost();
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                // The written array itself is posted, not a copy, so callers should not change it
                // after writing.
                mHandler.obtainMessage(BluetoothChatFragment.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException | NullPointerException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            cancelled = true;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
            interrupt();
        }
    }
}
