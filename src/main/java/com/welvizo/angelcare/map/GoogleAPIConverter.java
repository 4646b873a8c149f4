/*
 * Two static helpers take coordinates in millionths of a degree, turn them into decimal degrees
 * and call an HTTP service for each. converter0to2 calls the Baidu coordinate-convert endpoint and
 * turns its Base64-encoded reply into a GeoPoint. checkCounrty calls the Google geocode endpoint
 * and reports whether the first result has an address component whose short_name is "CN". Both
 * send an empty request body, read the whole reply into one string without its blank lines, and
 * then parse it. They share no state.
 */
package com.welvizo.angelcare.map;

import android.util.Base64;
import com.google.analytics.tracking.android.Log;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经纬度转换器
 * 
 *
 */
public class GoogleAPIConverter {
	
	public static GeoPoint converter0to2(int lon, int lat) throws IOException {
       
		// Scales down by one million, e.g. lon 116397000 becomes 116.397.
		double x = lon / (1000000d);
	    double y = lat / (1000000d);
	    
	    URL url = null;
	    
	   
	     url= new URL("http://api.map.baidu.com/ag/coord/convert?from=0&to=2&x="+x+"&y="+y);
	    
	    URLConnection urlconn = url.openConnection();
	    // Enabling output and then opening and closing the writer sends an empty body, so
	    // HttpURLConnection sends the request as a POST rather than a GET.
	    urlconn.setDoOutput(true);
	    OutputStream out = urlconn.getOutputStream();
	   
	    OutputStreamWriter rout = new OutputStreamWriter(out, "utf-8");
	     rout.flush();
	     rout.close();
	     
	     String sTotalString = "";
		String sCurrentLine = "";
		InputStream l_urlStream;
		l_urlStream = urlconn.getInputStream();
		
		InputStreamReader ireader  = new InputStreamReader(l_urlStream);  
		BufferedReader l_reader = new BufferedReader( ireader);
		
		
		while ((sCurrentLine = l_reader.readLine()) != null) {
			if(!sCurrentLine.equals("")){
				sTotalString += sCurrentLine;
			}
		}
		
		
		// Drops the first and last characters (the outer braces) and splits on commas; a reply is
		// used only if it splits into exactly three key:value fields and the first value is "0".
		sTotalString=sTotalString.substring(1, sTotalString.length()-1);
		String info[]=sTotalString.split("\\,");
		GeoPoint gp=null;
		if(info.length==3){
			if(info[0].split("\\:")[1].equals("0")){ //success
				String mapx=info[1].split("\\:")[1];
				String mapy=info[2].split("\\:")[1];
				
				// Strips the surrounding quotes, then decodes Base64 with default flags into the
				// decimal text of each coordinate.
				mapx = mapx.substring(1,mapx.length()-1);
				mapy = mapy.substring(1,mapy.length()-1);
				byte[] mapxByte = null;
				byte[] mapyByte = null;
				String outMapX=null;
				String outMapY=null;
				
				
				mapxByte =Base64.decode(mapx, 0);
				
				 outMapX= new String(mapxByte);
				
				
			  mapyByte =Base64.decode(mapy, 0);
				 outMapY= new String(mapyByte);
				
				double outx = Double.parseDouble(outMapX);
				double outy = Double.parseDouble(outMapY);
				// GeoPoint takes latitude first, so y goes first; both are scaled back to
				// millionths and truncated toward zero, and gp stays null on any reply that does
				// not match.
				gp = new GeoPoint((int)(1000000*outy),(int)(1000000*outx));
				
			}
	    }
		
		return gp;
	}
	
	public static Boolean checkCounrty(int lon, int lat) throws IOException {
       
		
	
		 double x = lon / (1000000d);
		    double y = lat / (1000000d);
		Log.e("http://maps.googleapis.com/maps/api/geocode/json?latlng="+y+","+x+"&sensor=true");
	    
	   
		    URL url = null ;
	   
	     url= new URL("http://maps.googleapis.com/maps/api/geocode/json?latlng="+y+","+x+"&sensor=true");
	    
	    URLConnection urlconn = url.openConnection();
	    urlconn.setDoOutput(true);
	    OutputStream out = urlconn.getOutputStream();
	   
	    OutputStreamWriter rout = new OutputStreamWriter(out, "utf-8");
	     rout.flush();
	     rout.close();
	     
	     String sTotalString = "";
		String sCurrentLine = "";
		InputStream l_urlStream;
		l_urlStream = urlconn.getInputStream();
		
		BufferedReader l_reader = new BufferedReader(
				new InputStreamReader(l_urlStream));
		
		
		while ((sCurrentLine = l_reader.readLine()) != null) {
			if(!sCurrentLine.equals("")){
				sTotalString += sCurrentLine;
			}
		}
		
		try{
			// Parsing starts at the first '{'; a missing brace, an empty results array or a
			// missing field throws, and the catch turns that into false.
			JSONObject resultJson=new JSONObject(sTotalString.subSequence(sTotalString.indexOf("{"), sTotalString.length()).toString());
			JSONArray jsonRespArr=resultJson.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
			for(int n=0;n<jsonRespArr.length();n++){
				if(jsonRespArr.getJSONObject(n).getString("short_name").equals("CN")){
					return true;
				}
			}
		}catch (Exception e) {
		}
		
		return false;
	}
	
}
