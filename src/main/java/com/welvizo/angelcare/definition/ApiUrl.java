/*
 * Collects server port numbers and request parameter keys, and builds form-style key=value&...
 * bodies for POST requests. getPostContent joins any list of alternating keys and values, while
 * the three edit builders fill fixed templates through String.format. Nothing is URL-encoded, so
 * values must not contain &, = or #, or they split into extra parameters.
 */
package com.welvizo.angelcare.definition;

/**
 * 用于设置访问的服务器地址、端口及请求参数的相关常量
 */

public class ApiUrl{
	//服务器地址
	public static final String IP = "api.example";

	//账号和网关的访问端口
    public static final int PORT_TEST_ANGELCARE = 18087;
    /**
     * Each test port is the production port plus 10000: 8087 becomes 18087 and 5152 becomes 15152.
     */
    public static final int PORT_TEST_GATEWAY = 15152;
    public static final int PORT_ANGELCARE = 8087;
    public static final int PORT_ANGELCARE_MS = 8084;
    public static final int PORT_GATEWAY = 5152;
    
	//固定的URL配置项。
	public static final String baseUrl    =  "";

	// 请求参数的键
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_data = "data";
	public static final String KEY_UUID = "UUID";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_token = "token";

	/**
	 * 主要用于post一组的键值对，键在偶数位，值在奇数位，字符串拼接的时候按照奇偶位添加=和&.为了简洁，请保持值的部分是安全的，没有&，=，#这些字符
	 * @param param
	 * @return
	 */
    public static String getPostContent(String ...param)
    {
    	StringBuffer sb = new StringBuffer("");
    	// For (a, 1, b, 2) the loop yields a=1&b=2; an odd count such as (a, 1, b) ends with b=
    	// and no value, and no arguments give an empty string.
    	for(int i=0;i<param.length;i++)
    	{
    		//KEY VALUE部分处理
    		if(i%2 ==0)
    		{
    			// The separator goes before a key only once something has been written, so the
    			// result never starts with &.
    			if(sb.length()>0)
    			{
    				sb.append("&");
    			}
    			sb.append(param[i]).append("=");
    		}else
    		{
    			sb.append(param[i]);
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * 设置紧急联系人信息post字符串
     * @param loginAccount
     * @param account
     * @param hash
     * @param timeStamp
     * @return
     */
    public static String getEditUserSosPhonePostContent(String loginAccount,String account,
    		String hash,String timeStamp,String phone1,String name1,String phone2,String name2,String phone3,String name3){
    	// Phone and name pairs fill contact slots 1 to 3 in argument order; the hash is sent under
    	// data, and the time stamp is inserted exactly as given.
    	return String.format("userAccount=%s&account=%s&data=%s&timeStamp=%s&personPhone1=%s&personName1=%s&personPhone2=%s&personName2=%s&personPhone3=%s&personName3=%s",
    			loginAccount,account,hash,timeStamp,phone1,name1,phone2,name2,phone3,name3);
    }
    
    /**
     * 设置家人联系信息post字符串
     * @param loginAccount
     * @param account
     * @param hash
     * @param timeStamp
     * @return
     */
    public static String getEditUserFamilyPhonePostContent(String loginAccount,String account,
    		String hash,String timeStamp,String phone1,String name1,String phone2,String name2,String phone3,String name3){
    	// Takes the same arguments as the sos builder but fills slots 4 to 6, so the two contact
    	// groups use distinct parameter names while sharing the account, data and timeStamp
    	// prefix.
    	return String.format("userAccount=%s&account=%s&data=%s&timeStamp=%s&personPhone4=%s&personName4=%s&personPhone5=%s&personName5=%s&personPhone6=%s&personName6=%s",
    			loginAccount,account,hash,timeStamp,phone1,name1,phone2,name2,phone3,name3);
    }

	/**
	 * 设置用户信息post字符串
	 * */
	public static String getEditUserInfoPostContent(String loginAccount,String account,
													String hash,String timeStamp,String name,String gender,String address,String phone){
		// gender is sent as Sex; String.format writes a null argument as the text null rather than
		// failing.
		return String.format("userAccount=%s&account=%s&data=%s&timeStamp=%s&realName=%s&Sex=%s&Address=%s&Phone=%s",
				loginAccount,account,hash,timeStamp,name,gender,address,phone);
	}
    

}
