/*
 * Holds a list of geofence records. Each Data record has a number, a title, start and end times as
 * "hh:mm" strings along with their parsed hours and minutes, a list of weekdays, a list of lat/lng
 * Points and an enabled flag. A Data record is built either from a positional array of strings
 * parsed field by field, or rebuilt from a Parcel by its CREATOR. A Point is built from a
 * "lat,lng" string or from a Parcel. Data and Point each write their fields in the same order that
 * their CREATOR reads them back.
 */
package com.welvizo.angelcare.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public  class  GeoFenceData  implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}



	@Override
	public void writeToParcel(Parcel dst, int flags) {
		
	}

/**
 * getData returns this list itself, so changes made through the returned list change the
 * container.
 */
private ArrayList<Data> data = new ArrayList<Data>();


/*
 * 傳入 Data 陣列
 */
public void add(Data dat) {
	data.add(dat);
}

/*
 * 得到陣列長度
 */
public int getLength() {
	return data.size();
}

/*
 * 取得所有記錄
 */
public ArrayList<Data> getData() {
	return data;
}

/*
 *  內容資料內容型態
 * 電子圍欄資料
 */
public static class Data  implements Parcelable {
	private int no ;		// 電子圍欄編號
	private String title;	// 電子圍欄標題
	private String start;	// 電子圍欄起始時間
	private String end;		// 電子圍欄結束時間
	private int startHour;	// 起始小時
	private int startMin;	// 起始分鐘
	private int endHour;	// 結束小時
	private int endMin;		// 結束分鐘
	private ArrayList<Integer> week;		// 星期
	private ArrayList<Point> points;		// points
	private boolean enable;	// 是否啟用

    /**
     * Reads must match writeToParcel exactly: three strings, five ints, the week list, the point
     * list, then one byte.
     */
    public static final Creator<GeoFenceData.Data> CREATOR = new Creator<GeoFenceData.Data>() {
    	@Override
    	public GeoFenceData.Data createFromParcel(Parcel in) {
    		GeoFenceData.Data d = new GeoFenceData.Data();
    		d.setTitle(in.readString());
    		d.setStart(in.readString());
    		d.setEnd(in.readString());
    		d.setNo(in.readInt());
    		d.setStartHour(in.readInt());
    		d.setStartMin(in.readInt());
    		d.setEndHour(in.readInt());
    		d.setEndMin(in.readInt());

    		ArrayList<Integer> week = new ArrayList<>();
    		in.readList(week,Integer.class.getClassLoader());
    		d.setWeek(week);

    		ArrayList<Point> points = new ArrayList<>();
    		// Points were written by writeList as Parcelable values, so this reads them back
    		// through Point.CREATOR using Point's class loader.
    		in.readList(points,Point.class.getClassLoader());
    		d.setPoints(points);

    		// The enabled flag travels as one byte; any nonzero value reads back as true.
    		d.setEnable((in.readByte() != 0)  );
    		return d;
    	}

    	@Override
    	public GeoFenceData.Data[] newArray(int size) {
    		return new GeoFenceData.Data[size];
    	}
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTitle());
		dest.writeString(getStart());
		dest.writeString(getEnd());
		dest.writeInt(getNo());
		dest.writeInt(getStartHour());
		dest.writeInt(getStartMin());
		dest.writeInt(getEndHour());
		dest.writeInt(getEndMin());
		dest.writeList(getWeek());
		dest.writeList(getPoints());
		dest.writeByte( (byte)((getEnable() ? 1 : 0)));
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Leaves week and points null; the CREATOR fills them through the setters.
	 */
	public Data() {};

	/*
	 * 建構方法 
	 * data[0] = no <br>
	 * data[1] = title <br>
	 * data[2] = start  (hh:mm) <br>
	 * data[3] = end  (hh:mm) <br>
	 * data[4] = week  (0,1,2,3,4,5,6) <br>
	 * data[5] = points  (x,y),(x,y)  <br>
	 * data[6] = enable  0 /1 
	 */
	public Data( Object... data) {
		// String.valueOf lets data[0] be either an Integer or a String: "3" and 3 both give no =
		// 3.
		setNo(Integer.parseInt(String.valueOf(data[0])));
		setTitle((String)data[1]);
		setStart((String)data[2]);
		setEnd((String)data[3]);
		
		// "08:30" gives startHour 8 and startMin 30; a value with no colon throws
		// ArrayIndexOutOfBoundsException.
		String[] str = start.split(":");
		setStartHour(Integer.parseInt(str[0]));
		setStartMin(Integer.parseInt(str[1]));

		str = end.split(":");
		setEndHour(Integer.parseInt(str[0]));
		setEndMin(Integer.parseInt(str[1]));

		// week 
		str = ((String)data[4]).split(",");
		week = new ArrayList<Integer>();
		// An empty week string gives an empty list instead of failing to parse ""; bad entries are
		// logged and skipped, so "1,x,3" gives [1,3].
		if( ! ((String)data[4]).equals("") ){
			for (int i = 0; i < str.length; i++) {
				try {
					week.add(Integer.parseInt(String.valueOf(str[i])));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		// points 
		str = ((String)data[5]).split("\\),\\(");
		points = new ArrayList<Point>();
		for( int i=0;i<str.length;i++){
			str[i] =str[i].replace(")", "");
			str[i] =str[i].replace("(", "");
			try {
				points.add(new Point(str[i]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// enable
		setEnable( (String.valueOf(data[6]).equals("1")) ? true : false);

	}
	
	
	/*
	 * title
	 * start
	 * end
	 * points
	 * enable
	*/
	public void setNo(int no) {
		this.no = no;
	}
	public int getNo() {
		return no;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getStart() {
		return start;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getEnd() {
		return end;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	public int getStartHour() {
		return startHour;
	}
	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}
	public int getStartMin() {
		return startMin;
	}
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	public int getEndHour() {
		return endHour;
	}
	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
	public int getEndMin() {
		return endMin;
	}
	

	public void setWeek(ArrayList<Integer> week) {
		this.week = week;
	}
	/*
	 * return ArrayList<Integer> object
	 */
	public ArrayList<Integer> getWeek() {
		return week;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}
	public ArrayList<Point> getPoints() {
		return points;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public boolean getEnable() {
		return enable;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Fields are separated by spaces; each weekday is followed by a comma, for example "1,3,",
		// and the points appear in their "(lat,lng)" form.
		String str = getNo() + " " +getTitle() + " " +  getStart() + " " + getEnd()
								+ " " + getStartHour() + " " + getStartMin() + " " + getEndHour() + " " + getEndMin() + " ";
		for( int i=0;i<week.size();i++) str += week.get(i) + ",";
		for( int i=0;i<points.size();i++) str += points.get(i).toString() + " ";
		str += getEnable();
		return str;
	}
	
	
}



/*
 * 儲存經緯度資料物件
 */
public static class Point implements Parcelable {
	private double lat;		//緯度
	private double lng;		//經度

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
			// Latitude is written first, then longitude, matching the read order in CREATOR.
			dest.writeDouble(lat());
			dest.writeDouble(lng());
	}

	public Point() {};

	/*
	 * 建構子
	 * @arg String data "lat,lng" 資料解析
	 */
	public Point(String data ) {
		// "25.0,121.5" gives lat 25.0 and lng 121.5; input without a comma throws
		// ArrayIndexOutOfBoundsException.
		String[] dat = data.split(",");
		this.lat = Double.parseDouble(dat[0]);
		this.lng = Double.parseDouble(dat[1]);
	}

	public static final Parcelable.Creator<GeoFenceData.Point> CREATOR = new Parcelable.Creator<GeoFenceData.Point>() {
		@Override
		public GeoFenceData.Point createFromParcel(Parcel in) {
			GeoFenceData.Point d = new GeoFenceData.Point();
			d.lat(in.readDouble());
			d.lng(in.readDouble());
			return d;
		}

		@Override
		public GeoFenceData.Point[] newArray(int size) {
			return new GeoFenceData.Point[size];
		}
	};
/*
	 * 設定緯度
	 */
	public void lat( double lat ) { this.lat = lat; }
	
	/*
	 * 得到緯度
	 */
	public double lat( ) { return lat; }

	/*
	 * 設定經度
	 */
	public void lng( double lng ) { this.lng = lng; }
	
	/*
	 * 得到經度
	 */
	public double lng( ) { return lng; }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Produces the same "(lat,lng)" form that the Data constructor parses.
		return "("+String.valueOf(lat) + "," + String.valueOf(lng) + ")";
	}

}


}
