/*
 * Holds the account and password used for API requests, along with a SHA-256 hash and a matching
 * time stamp that the constructor computes once. The hash covers account, password and the time
 * stamp with its space, while the stored time stamp has the space replaced by %20 for use in a GET
 * URL. Calling getHashCodeForUrl again refreshes both values with the current time.
 */
package com.welvizo.angelcare.definition;

import com.welvizo.angelcare.util.Util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存接口请求所需的账号、密码、hash及时间戳
 */

public class ApiAttr{

	private String hash="";
	private String timeStamp="";
	private String account="";
	private String pw="";
	public ApiAttr(String account,String pw){
		this.account = account;
		this.pw = pw;
		getHashCodeForUrl(account,pw);
	}
	public String getAccount(){
		return account;
	}
	public String getPw() {
		return pw;
	}

	//账号服务端保存数据的hash（时间戳中空格以%20替换，hash面值中空格是直接变换的bytes）
	public String getHashData(){
		return hash;
	}
	//账号服务端保存数据的时间戳（时间戳中空格以%20替换，hash面值中空格是直接变换的bytes）
	public String getTimeStamp(){
		return timeStamp;
	}

	/**
	 * 生成账号、密码与时间戳的sha-256 hash，并将hash和时间戳保存到内部变量
	 * @param account
	 * @param pw
	 */
	public void getHashCodeForUrl(String account,String pw)
	{
		//时间戳。由于中间有个空格，在通过get方式在url中传输，该空格需要换成%20。
		String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		String timeStampReplace = timeStamp.replaceAll(" ", "%20") ;

		String hashString="";
		// The digest input keeps the raw space, so the hash and the %20 form returned by
		// getTimeStamp describe the same moment.
		String stringToDigest=account+pw+timeStamp;

		// getBytes without an argument uses the platform default charset.
		byte[] bytesToDigest=stringToDigest.getBytes();

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(bytesToDigest);
			byte[] digest = md.digest();
			hashString=Util.bytesToHexString(digest);

		} catch (Exception e) {
			e.printStackTrace();
		}

		hash = hashString;
		this.timeStamp = timeStampReplace;
	}
}
