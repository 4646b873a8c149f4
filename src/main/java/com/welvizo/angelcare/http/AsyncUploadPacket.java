/*
 * Sends a byte array over a plain TCP socket on a background thread and reports how many bytes the
 * peer sent back. The constructor stores the target and payload, and casts the given context to
 * the listener interface; if that cast fails, the listener stays null and every callback is
 * skipped. When the task runs, onPreExecute shows progress and doInBackground connects, writes,
 * does one read and returns the byte count as a string. onPostExecute then hides the progress and
 * passes that string to the listener.
 */
package com.welvizo.angelcare.http;

import android.os.AsyncTask;

import com.welvizo.angelcare.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/*
 * 
 * 非同步上傳socket指令
 * 
 */


public class AsyncUploadPacket extends AsyncTask<String,String,String> {

    private final String TAG = "async";
    /**
     * Used both as the connect timeout and the read timeout, so either stage gives up after 10
     * seconds.
     */
    private static final int TIMEOUT_MS = 10000;
    private String ip;
    private int port;
    private byte[]  data;
    private AsyncUploadPacketListener listener = null; 


    /*
     *  建構子
     */
    public AsyncUploadPacket(Object context, String ip, int port, byte[] data) {
       
        this.ip = ip;
        this.port = port;
        this.data = data;

        try {
            // A context that does not implement the listener throws here; the catch only logs,
            // leaving listener null, so the task still runs but reports nothing.
            listener =(AsyncUploadPacketListener)context ;
        } catch (ClassCastException e) {
            MyApplication.log(TAG,"class[" + context.toString() + "]must implements AsyncUploadPacketListener");
        }
    } // end contructor func.





    /*
     * 非同步上傳socket指令
     *  return: 回應長度
     *
     */
    @Override
    protected String doInBackground(String... params) {
    	
        // Stays empty when any exception occurs, so the listener receives "" for a failed connect,
        // write or read.
        String result = "";
        OutputStream streamOut =null;
        Socket socket =null;
        InputStream streamIn =null;
        
        try {
            MyApplication.log(TAG,"start to connect ip[" + ip + "] port[" + port + "]");
            socket = new Socket();
            socket.connect(new InetSocketAddress(this.ip, this.port), TIMEOUT_MS);
            // Without this, the read below could block indefinitely; a timeout raises an
            // IOException and the result stays "".
            socket.setSoTimeout(TIMEOUT_MS);
            streamOut = socket.getOutputStream();
            streamIn = socket.getInputStream();


            streamOut.write(this.data);
            MyApplication.log(TAG,"write[" + Arrays.toString(this.data ) + "]");

            int readLen = 0;
            byte[] buff = new byte[20];
            // One read of at most 20 bytes: a 5-byte reply gives "5", a longer reply is cut to its
            // first chunk, and a peer that closes without sending gives "-1".
            readLen = streamIn.read(buff);
            MyApplication.log(TAG,"return length=[" + readLen + "]");
            MyApplication.log(TAG,Arrays.toString(buff));
            result = ""  + readLen;
            MyApplication.log(TAG,"finish()" );
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cleanup runs after the try, whether it succeeded or failed; each close is guarded
        // because a failed connect leaves the streams null.
        if (streamOut != null) {
            try {
                streamOut.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (streamIn != null) {
            try {
                streamIn.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;

    }// end func.







    @Override
    protected void onPreExecute(){
        if( listener != null ){
            listener.showProgressDialog();
        }
    } // end func.


    @Override
    protected void onPostExecute(String result) {

        if( listener != null ){
            listener.hideProgressDialog();
            // result is the byte count from doInBackground, "-1", or "" after an error.
            listener.onProgressFinish(result);
        }
    } // end func.



/*
 * 自づ使用非同步工作事件監聽器
 */
    public interface AsyncUploadPacketListener  {
        public void showProgressDialog();
        public void hideProgressDialog();
        public void onProgressFinish(String result);
    }

}
