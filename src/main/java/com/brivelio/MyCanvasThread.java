package com.brivelio;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws onto a SurfaceHolder from a worker thread.
 */
public class MyCanvasThread extends Thread
{
	private SurfaceHolder myHolder;
	private MyCanvas myCanvas;
	private boolean running = false;
	
	public MyCanvasThread(SurfaceHolder holder, MyCanvas canvas)
	{
		myHolder = holder;
		myCanvas = canvas;
	}
	
	public void setRunning(boolean run)
	{
		running = run;
	}
	
	/**
	 * onDraw is called directly on the locked canvas instead of through invalidate, which is why
	 * the lint warning is suppressed.
	 */
	@SuppressLint("WrongCall")
	@Override
	public void run()
	{
		while(running)
		{
			Canvas c = null;
			try
			{
				c = myHolder.lockCanvas(null);
				synchronized (myHolder)
				{
					myCanvas.onDraw(c);
					// Running is cleared after the first draw, so each start() paints exactly one
					// frame and then the thread ends.
					setRunning(false);
				}
			}finally
			{
				// do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null)
                	myHolder.unlockCanvasAndPost(c);
			}
		}
	}
}
