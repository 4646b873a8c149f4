/*
 * Holds a response made of a message, a status and a list of care-target entries. Each value is
 * kept both in a field and in a string-keyed map, so callers can read it by key name. An entry
 * built with the no-argument constructor starts with an empty map until put is called.
 */
package com.welvizo.angelcare.caretarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CareTargetDataStruct
{
	public static class list
	{
		public String account = "";
		public String name = "";
		public String phone = "";
		public String type = "";

		private HashMap<String, Object> map = new HashMap<String, Object>();

		public list(){}
		
		public list(String account, String name, String phone, String type)
		{
			super();
			this.account = account;
			this.map.put("account", account);
			this.name = name;
			this.map.put("name", name);
			this.phone = phone;
			this.map.put("phone", phone);
			this.type = type;
			this.map.put("type", type);
		}

		/**
		 * Returns the stored value as text. A key that was never stored makes map.get return null,
		 * so toString throws NullPointerException. This includes every key on an entry made with
		 * the no-argument constructor.
		 */
		public String get(String key)
		{
			return map.get(key).toString().toString();
		}

		public void put(String key, String value)
		{
			// Stores the value under the key, replacing any previous value.
			map.put(key, value);
		}
	}

	List<list> list = new ArrayList<list>();
	String msg;
	String status;

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public CareTargetDataStruct(String msg, String status, List<list> list)
	{
		super();
		this.msg = msg;
		this.map.put("msg", msg);
		this.status = status;
		this.map.put("status", status);
		this.list = list;
		this.map.put("list", list);
	}

	/**
	 * Only the "list" key holds a List. Any other stored key holds a String, so the cast throws
	 * ClassCastException. A missing key returns null.
	 */
	public List<list> getList(String key)
	{
		return (List<list>) map.get(key);
	}

	public String getString(String key)
	{
		return map.get(key).toString();
	}

	public void putString(String key, String value)
	{
		map.put(key, value);
	}
}
