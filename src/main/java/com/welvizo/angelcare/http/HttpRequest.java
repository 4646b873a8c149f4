/*
 * Runs HTTP requests on a background thread after checking that a network is connected. In the
 * default mode, each URL passed to execute is fetched in turn by DoRequest, and each body is
 * published through publishProgress together with its index as a string. With usePost, doPost
 * sends uri[1] as the body to uri[0], and its response is published with index "0". doInBackground
 * returns RESULT_FINISH when a network was available and ERROR_NETWORK_NOT_ENAGLE otherwise.
 * onProgressUpdate and onPostExecute have empty bodies here, so this class itself does nothing
 * with the published bodies or the final status.
 */
package com.welvizo.angelcare.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.welvizo.angelcare.MyApplication;
import com.welvizo.angelcare.PrefConstant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest extends AsyncTask<String, String, String> {
    private static final String TAG = "HttpRequest";
    /**
     * Returned from doInBackground when no active connected network exists.
     */
    public static final String ERROR_NETWORK_NOT_ENAGLE = "0";
    /**
     * Returned by DoRequest in place of a body when an IOException occurs.
     */
    public static final String ERROR_NETWORK_CONNECT_ERROR = "1";
    public static final String RESULT_FINISH = "2";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RESULT = "result";
    public static final String KEY_URL_INDEX = "index";
    public static final int TYPE_FINISH = 99;
    /**
     * Must be non-null: doInBackground uses it for the connectivity service, and DoRequest uses it
     * to read the timeout preference.
     */
    Context context = null;

    public HttpRequest(Context c){
        context = c;
    }

    /**
     * Chooses the doPost path in doInBackground; the one-argument constructor leaves it false.
     */
    private boolean usePost = false;
    public HttpRequest(Context c, boolean usePost){
        this.context = c;
        this.usePost = usePost;
    }


    /*
     * 上傳資料到 http service post@包含空字元
     * 輸入 postUrl:        服務位址
     * 輸入  postContent:    發送內容
     * 回應:       傳回結果
     */
    private String doPost(String postUrl, String postContent) {
        // Stays empty for a non-200 response or any IOException.
        String result = "";
        OutputStream streamOut = null;
        OutputStreamWriter streamWriter = null;
        BufferedWriter bufferWriter = null;
        BufferedReader bufferReader = null;
        InputStreamReader streamReader = null;
        InputStream streamIn = null;


        try {
            URL url = new URL(postUrl);
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            // This static call changes the redirect default for every HttpURLConnection in the
            // process, not just this one.
            HttpURLConnection.setFollowRedirects(true);

            // 設定連線的方式為 POST，一定要大寫
            httpconn.setDoOutput(true);
            httpconn.setDoInput(true);
            httpconn.setRequestMethod("POST");
            httpconn.setUseCaches(false);
            httpconn.setInstanceFollowRedirects(true);


            // 設定標頭
            httpconn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpconn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36");
            httpconn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            httpconn.setRequestProperty("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4");


            // A write failure is only logged, and execution continues to ask for the response
            // code.
            try {
                streamOut = httpconn.getOutputStream();
                streamWriter = new OutputStreamWriter(streamOut);
                bufferWriter = new BufferedWriter(streamWriter);
                bufferWriter.write(postContent);
                bufferWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // 得到響應碼
            int response = httpconn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {


                streamIn = httpconn.getInputStream();
                streamReader = new InputStreamReader(httpconn.getInputStream());
                bufferReader = new BufferedReader(streamReader,8192);


                // Reads 32 characters at a time until read returns -1 (or 0), appending only the
                // characters actually read.
                char[] buff = new char[32];
                StringBuffer sb = new StringBuffer();
                while (true) {
                    int readLen = 0;
                    readLen = bufferReader.read(buff);
                    if ( readLen> 0  ){
                        sb.append(buff, 0,readLen);
                    }else
                        break;
                }
                result = sb.toString();

                // Each stream is set to null after a normal close, so the fallback block below
                // does not close it again.
                bufferReader.close();
                bufferReader = null;
                streamReader.close();
                streamReader = null;
                streamIn.close();
                streamIn = null;


            }

            bufferWriter.close();
            bufferWriter = null;
            streamWriter.close();
            streamWriter = null;
            streamOut.close();
            streamOut = null;




        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fallback closes for whatever is still open after an exception skipped the normal closes
        // above.
        if (bufferWriter != null) {
            try {
                bufferWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (streamWriter != null) {
            try {
                streamWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (streamOut != null) {
            try {
                streamOut.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (bufferReader != null) {
            try {
                bufferReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (streamReader != null) {
            try {
                streamReader.close();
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


        return result;
    }// end func.

    protected String DoRequest(String uri) {   //

        // The request uses POST with no body, so everything the server needs must be in the URL.
        MyApplication.log(TAG,"request url:"+uri);
        StringBuilder response = new StringBuilder();


        try {
            URL url = new URL(uri);
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            // 設定連線的方式為 POST
            httpconn.setRequestMethod("POST");
            // 設定連線逾時的毫秒數
            httpconn.setConnectTimeout(PrefConstant.getConnectTimeoutSecond(context) * 1000);
            // 設定連線過程中讀取資料逾時的毫秒數
            httpconn.setReadTimeout(PrefConstant.getConnectTimeoutSecond(context) * 1000);
            // 透過狀態碼來判斷請求執行成功與否
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 取得所有回應的文字
                BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()),8192);
                String strLine;

                // readLine drops line terminators, so a multi-line body is joined into one line
                // with no separators.
                while ((strLine = input.readLine()) != null) {
                    response.append(strLine);
                }
                input.close();
            } else {
                // A non-200 status only logs its code, and the method returns an empty string.
                MyApplication.log(TAG,"result code = ["+ httpconn.getResponseCode() +"]");
            }

            return response.toString();

        } catch (IOException e) {
            e.printStackTrace();
            MyApplication.log(TAG,"exception");
            return ERROR_NETWORK_CONNECT_ERROR;
        }



    }


    @Override
    protected String doInBackground(String... uri) {  /// uri 為網址
        String status = "";

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, which is handled the same way as a
        // disconnected one.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if( usePost)
                publishProgress(doPost(uri[0],uri[1]),"0");

            else{
                // URLs are fetched one after another; each body is published paired with its
                // index, so "1" in the second slot means the second URL.
                for (int i = 0; i < uri.length; i++) {
                    publishProgress(DoRequest(uri[i]),""+i);
                }

            }
            // Reported as finished even if individual requests failed; per-request errors appear
            // only in the published bodies.
            status = RESULT_FINISH;
        } else {
            status = ERROR_NETWORK_NOT_ENAGLE;

        }


        return status;
    }  // End Do in Background()

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

}// end class
