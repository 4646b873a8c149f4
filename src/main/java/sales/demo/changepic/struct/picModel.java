/*
 * Holds one downloadable image as a set of per-resolution strings plus an int type code.
 * demoDialogHandler.getPic reads one android_* string, chosen by screen width, and passes it with
 * the type to setPic. setPic maps the type to a fixed file name.
 */
package sales.demo.changepic.struct;

import java.io.Serializable;

/**
 * <p>图片model</p>
 *         <ul>
 *              <li>{@link #type}
 *                  <p>图片类型
 *                  <p>- 0. 桌面icon图</p>
 *                  <p>- 1. 启动頁背景图</p>
 *                  <p>- 2. bar背景圖</p>
 *                  <p>- 3. 產品名稱圖</p>
 *              </li>
 *              <li>{@link #ios}
 *                  <p>未使用</p>
 *              </li>
 *              <li>{@link #ios_5}
 *                  <p>未使用</p>
 *              </li>
 *              <li>{@link #android_l}
 *                  <p>Android低解析度</p>
 *              </li>
 *              <li>{@link #android_m}
 *                  <p>Android中解析度</p>
 *              </li>
 *              <li>{@link #android_h}
 *                  <p>Android高解析度</p>
 *              </li>
 *              <li>{@link #android_x}
 *                  <p>Android超高解析度</p>
 *              </li>
 *         </ul>
 *
 */
public class picModel implements Serializable {

	private Long pid;
	private String ios;
	private String ios_5;

	private String android_l;
	private String android_m;
	private String android_h;
	private String android_x;
	/**
	 * Matched against 0 to 3 in demoDialogHandler.setPic; any other value makes setPic return
	 * false without trying a download.
	 */
	private int type;
	
	/**
	 * Leaves every string null and type at 0, which setPic treats as the icon image.
	 */
	public picModel() {
		super();
	}


	/**
	 * Sets every field except pid, which stays null.
	 */
	public picModel(String ios,String ios_5,String android_l,String android_m,String android_h,String android_x,int type){
		this.ios = ios;
		this.ios_5 = ios_5;
		this.android_l = android_l;
		this.android_m = android_m;
		this.android_h = android_h;
		this.android_x = android_x;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public  String getIos() {
		return ios;
	}
	public  void setIos(String ios) {
		this.ios = ios;
	}
	
	public  String getIos_5() {
		return ios_5;
	}
	public  void setIos_5(String ios_5) {
		this.ios_5 = ios_5;
	}

	public  String getAndroid_l() {
		return android_l;
	}
	public  void setAndroid_l(String android_l) {
		this.android_l = android_l;
	}
	
	public  String getAndroid_m() {
		return android_m;
	}
	public  void setAndroid_m(String android_m) {
		this.android_m = android_m;
	}
	
	public String getAndroid_h() {
		return android_h;
	}
	public void setAndroid_h(String android_h) {
		this.android_h = android_h;
	}

	/**
	 * Chosen by getPic when the screen is at least 1200 pixels wide.
	 */
	public String getAndroid_x() {
		return android_x;
	}
	public void setAndroid_x(String android_x) {
		this.android_x = android_x;
	}
	
	
}
