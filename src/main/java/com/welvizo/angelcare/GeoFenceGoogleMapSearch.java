/*
 * Shows one recorded location in a small popup map activity, drawing a location pin and a polygon
 * of points in a WebView that loads a local HTML page. onCreate starts the page load, and initMap
 * then reads the intent extras on a background thread. That thread converts the coordinates to
 * microdegrees, builds a setMarkers script from the "_points" extra, and passes it to the UI
 * thread. The UI thread runs the script at once or queues it until the page has finished. After
 * one second the thread posts a handler message whose what is the location type. The handler draws
 * a GPS, Wi-Fi or GSM pin, fills the type and time labels, and looks up a street address on a
 * further thread, which comes back as a SETADDRESS message.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.Log;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare_cn_kiss.R;

public class GeoFenceGoogleMapSearch extends MapActivity
{
    private static final String TAG = "GeoFenceGoogleMapSearch";
    public static final String MAP_URL = "file:///android_asset/map1.html";

    private WebView mapView;

    private TextView historyType;
    private TextView historyTime;
    private TextView historyAddress;

    private Button btn_close;
    private Button satelliteBtn;
    /**
     * True means the next press switches to satellite, which matches the road mode the page is set
     * to when loading ends.
     */
    private boolean setSatellite = true;

    /**
     * Field that collects the joined point string in initMap and is then replaced by the full
     * setMarkers script.
     */
    String PintsString = "";

    private String address;

    /**
     * Both flags are read and written only on the UI thread, in onPageFinished and inside
     * runOnUiThread, so the check-then-queue steps cannot interleave.
     */
    private boolean pageFinished = false;
    private String pendingMarkersJs = null;

    /**
     * Kept apart from location types 0 to 3 so the address result has its own branch in the
     * handler.
     */
    private static final int SETADDRESS = 4;


    @SuppressLint({"SetJavaScriptEnabled", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_map_popup_google);

        mapView = (WebView) findViewById(R.id.mapView);
        mapView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mapView.getSettings().setJavaScriptEnabled(true);


        this.historyAddress = (TextView) findViewById(R.id.historyAddress);
        this.historyTime = (TextView) findViewById(R.id.historyTime);
        this.historyType = (TextView) findViewById(R.id.historyType);

        btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        satelliteBtn = (Button) findViewById(R.id.satelliteBtn);
        satelliteBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (setSatellite)
                {
                    mapView.loadUrl("javascript:setupMapSatellite()");
                    setSatellite = false;
                }

                else
                {
                    mapView.loadUrl("javascript:setupMapRoad()");
                    setSatellite = true;
                }
            }
        });

        initMap(this.getIntent().getExtras());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The popup is made 99% as wide as MyApplication.screenSizePxS.
        lp.width = (int) (MyApplication.screenSizePxS * 0.99f);
        this.getWindow().setAttributes(lp);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    @SuppressLint("HandlerLeak")
    Handler handlerMap = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                // Types 0 to 3 and any other value except SETADDRESS share the pin-drawing branch,
                // and the inner switch picks the pin kind.
                case 0:
                case 1:
                case 2:
                case 3:
                default:
                    Bundle b = (Bundle) msg.obj;
                    if (b != null)
                    {
                        // The leading single quote opens a JavaScript string that each pin script
                        // closes after the image name, giving '<asset path>/g.png' as the last
                        // argument.
                        String assetsPath = "'file:///android_asset/" + GeoFenceGoogleMapSearch.this.getResources().getString(R.string.subpath);
                        // The bundle holds microdegrees, so 25033964 becomes 25.033964.
                        double lat = (double) b.getLong("lat") / (double) 1E6;
                        double lon = (double) b.getLong("lng") / (double) 1E6;

                        GeoFenceGoogleMapSearch.this.historyType.setText(b.getString("type"));
                        GeoFenceGoogleMapSearch.this.historyTime.setText(b.getString("time"));

                        // The address lookup runs off the UI thread. Its result is stored in the
                        // shared address field and is only put on screen through the handler or
                        // runOnUiThread.
                        new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    // 連API 轉換位置
                                    address = ApiHandler.getGoogleQueryReturnAddress(GeoFenceGoogleMapSearch.this, lat, lon);
                                    // A reply of "1" or a blank string counts as no result and
                                    // shows the no_data text. Any other reply is posted as
                                    // SETADDRESS.
                                    if ((!address.equals("1")) && !address.trim().equals(""))
                                    {
                                        Message msg = new Message();
                                        msg.what = SETADDRESS;
                                        handlerMap.sendMessage(msg);
                                    }
                                    else
                                    {
                                        if (address.equals("1") || address.equals(""))
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    historyAddress.setText(getString(R.string.no_data));
                                                }
                                            });
                                        }
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            };
                        }.start();

                        String drewPin = "";
                        // Types 1, 2 and 3 also pass the radius, and types 2 and 3 draw the same
                        // GSM pin.
                        switch (msg.what)
                        {
                            case 0: // Gps
                                drewPin = "javascript:drewGpsPin(" + lat + "," + lon + "," + assetsPath + "/g.png')";
                                break;
                            case 1: // wifi
                                drewPin = "javascript:drewWifiPin(" + lat + "," + lon + "," + b.getInt("radius") + "," + assetsPath + "/b.png')";
                                break;
                            case 2: // gsm
                            case 3:
                                drewPin = "javascript:drewGsmPin(" + lat + "," + lon + "," + b.getInt("radius") + "," + assetsPath + "/r.png')";
                                break;
                        }
                        mapView.loadUrl(drewPin);
                        System.out.println(drewPin);

                    }
                    break;
                case SETADDRESS:
                    MyApplication.log(TAG, "Get google api return , map setting address");
                    historyAddress.setText(address);
                    break;
            }
        }
    };

    private static String toJsStringLiteral(String s)
    {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ',' || c == '.' || c == '-' || c == ' ')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.append("'").toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initMap(final Bundle bundle)
    {
        // Loading ends by switching to road mode, marking the page ready and running any markers
        // script that arrived earlier.
        mapView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // 選路徑模式
                GeoFenceGoogleMapSearch.this.mapView.loadUrl("javascript:setupMapRoad()");
                // Must be set before the pending script is checked, so that later scripts from the
                // background thread run directly.
                pageFinished = true;
                if (pendingMarkersJs != null)
                {
                    GeoFenceGoogleMapSearch.this.mapView.loadUrl(pendingMarkersJs);
                    pendingMarkersJs = null;
                }
            }
        });
        mapView.loadUrl(MAP_URL);
        if (bundle != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    GeoPoint point = null;
                    String s = bundle.getString("lat");
                    System.out.println("ssssss=" + s);
                    if (point == null)
                        point = new GeoPoint((int) (Double.valueOf(bundle.getString("lat")) * 1E6), (int) (Double.valueOf(bundle.getString("lon")) * 1E6));

                    int radius = 0;
                    try
                    {
                        // A radius that is not an integer is logged and left at 0.
                        radius = Integer.parseInt(bundle.getString("radius"));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                    System.out.println(radius);

                    // The extras are read again and gain microdegree coordinates, the radius and
                    // copied strings, and this bundle becomes the payload of the delayed pin
                    // message.
                    Bundle b = GeoFenceGoogleMapSearch.this.getIntent().getExtras();
                    b.putLong("lat", point.getLatitudeE6());
                    b.putLong("lng", point.getLongitudeE6());
                    b.putInt("radius", radius);
                    b.putString("type", bundle.getString("type"));
                    b.putString("time", bundle.getString("time"));
                    b.putString("address", bundle.getString("address"));

                    try
                    {
                        String PintsStringTitle = "javascript:setMarkers(";
                        // Splits on runs of parentheses and commas. "(25.0,121.5),(25.1,121.6)"
                        // gives an empty first element, then 25.0, 121.5, 25.1 and 121.6. The loop
                        // skips element 0 and joins the rest with commas.
                        String[] _point = b.getString("_points").split("[),(]+");

                        for (int i = 0; i < _point.length; i++)
                        {
                            System.out.println(_point[i]);
                            if (i > 0)
                            {
                                PintsString += _point[i];
                                if (i < _point.length - 1)
                                    PintsString += ",";
                            }
                        }

                        Log.e(PintsString);
                        PintsString = PintsStringTitle + toJsStringLiteral(PintsString) + ")";
                        System.out.println(PintsString);
                        final String js = PintsString;
                        // The page's setMarkers may not exist until loading ends, so the script is
                        // either run now or held in pendingMarkersJs for onPageFinished.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (pageFinished)
                                    mapView.loadUrl(js);
                                else
                                    pendingMarkersJs = js;
                            }
                        });

                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                    // The "location_type" extra is parsed to the message code that picks the pin
                    // kind. The one-second delay gives the page time to load before the pin script
                    // runs.
                    handlerMap.sendMessageDelayed(handlerMap.obtainMessage(Integer.parseInt(bundle.getString("location_type")), b), 1000);
                };
            }.start();
        }
    }

}
