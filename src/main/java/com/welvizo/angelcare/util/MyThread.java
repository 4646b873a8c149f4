/*
 * Calls the listener's doInRun over and over until setStop clears isRun, then logs that it
 * finished; a null listener ends the thread at once.
 */
package com.welvizo.angelcare.util;

import com.welvizo.angelcare.MyApplication;

public class MyThread extends Thread
{
	boolean isRun = true;
	MyThreadListener listener = null;

	public MyThread(MyThreadListener listener)
	{
		this.isRun = true;
		this.listener = listener;
	}
	
	public void setStop()
	{
		this.isRun = false;
	}
	
	@Override
	public void run()
	{
		while (this.isRun && this.listener != null)
		{
			this.listener.doInRun();
		}
		MyApplication.log("thread", "thread finish");
	}

	public static interface MyThreadListener
	{
		public void doInRun();
	}
}
