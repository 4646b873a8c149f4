/*
 * Horizontal scroll container for a chart that reports scroll activity and turns short taps into
 * item clicks. onScrollChanged forwards each scroll step to the listener. After a finger lifts,
 * scrollCheckTask polls the scroll offset every 50 ms, calling onScrolling while it still moves
 * and onScrollStopped once it holds still. setCanvas must be called before touches are handled,
 * because it builds the polling task and installs the touch listener that passes taps to the
 * canvas.
 */
package com.brivelio;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

// Custom ScrollView that notifies a listener about scroll events.
public class ScrollViewY extends HorizontalScrollView{
    /**
     * Polling interval for scrollCheckTask, in milliseconds as postDelayed takes it.
     */
    private static final long DELAY = 50;
    private OnScrollListener onScrollListener;
    private Runnable         scrollCheckTask;
    /**
     * Offset seen at the previous poll; scrollCheckTask compares it with the current getScrollX().
     */
    private int              currentScroll;



    private MyCanvasView mCanvas;

    public void setCanvas(MyCanvasView canvas){
        mCanvas = canvas;
        init();
    }

    public ScrollViewY(Context context) {
        super(context);
    }

    public ScrollViewY(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    public ScrollViewY(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        scrollCheckTask = new Runnable() {
            @Override
            public void run() {
                final int newScroll = getScrollX();
                // An unchanged offset ends the polling; otherwise the task reports movement,
                // stores the new offset and posts itself again.
                if(currentScroll == newScroll) {
                    if(onScrollListener != null) {
                        onScrollListener.onScrollStopped();
                    }
                } else {
                    if(onScrollListener != null) {
                        onScrollListener.onScrolling();
                    }
                    currentScroll= getScrollX();
                    ScrollViewY.this.postDelayed(scrollCheckTask, DELAY);
                }
            }
        };
        setOnTouchListener(new TouchEvent());
    }

    // call this method to be notified about the scrollview ongoing/stopping events.
    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }
    @Override
    protected void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldX, oldY);
        }

    }



    public interface OnScrollListener {
        public void onScrollChanged(final int x, final int y, final int oldX, final int oldY);

        public void onScrollStopped();
        public void onScrolling();
    }

    private class TouchEvent implements OnTouchListener {
        View v;
        private int lastX = 0;
        /**
         * Tags this handler's own messages; handleMessage ignores any other what value.
         */
        private int touchEventId = -9983761;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scroller = (View) msg.obj;
                // Follows the scroll offset every 1 ms until two reads match, then calls
                // handleStop.
                if (msg.what == touchEventId) {
                    if (lastX == scroller .getScrollX()) {
                        handleStop(scroller);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                        lastX = scroller.getScrollX();
                    }
                }
            }
        };
        int touchX = 0;
        int touchScrollX = 0;
        int x = 0;
        /**
         * Starts the handler's polling on the last touched view; it is posted 3 s after a drag
         * ends.
         */
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (v != null) {
                    handler.sendMessage(handler.obtainMessage(touchEventId, v));
                }
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();
            this.v= v;
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN: // touch down: remember start position and cancel a pending check
                    touchScrollX = v.getScrollX();
                    touchX = (int)event.getRawX();
                    if (run != null) {
                        handler.removeCallbacks(run);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Seeds the poll with the offset at lift, so if no fling moves the view the
                    // first run reports stopped.
                    currentScroll= getScrollX();
                    ScrollViewY.this.postDelayed(scrollCheckTask, DELAY);

                    x = (int)event.getRawX();
                    // Less than 20 px of raw horizontal travel counts as a tap; the canvas gets
                    // the scroll offset at touch down plus the screen X, e.g. scroll 300 and a tap
                    // at 120 give 420.
                    if(Math.abs(touchX -x)<20){
                        System.out.println("not move");
                        System.out.println("touchScrollX move" + touchScrollX);

                        mCanvas.clickItem(touchScrollX + touchX);
                    }else{
                        handler.postDelayed(run, 3000);
                    }

                    break;
            }
            // Returning false leaves the event unconsumed, so HorizontalScrollView still scrolls
            // on it.
            return false;
        }



        private void handleStop(Object view) {

        }

    }

    /**
     * True if any part of v is visible according to getLocalVisibleRect; null gives false.
     */
    public boolean isChildVisible(View v) {
        if (v == null) return false;
        Rect scrollBounds = new Rect();
        this.getHitRect(scrollBounds);
        return v.getLocalVisibleRect(scrollBounds);
    }

    public boolean isAtLeft() {
        int position = this.getScrollX();
        if(position <= 0){
            return true;
        }
        return false;
    }

    public boolean isAtRight() {
        // Needs at least one child; at the right end the last child's right edge plus padding
        // equals width plus scroll offset, e.g. 1200 = 400 + 800, and only exact equality counts.
        int currentEnd = this.getChildAt(this.getChildCount() - 1).getRight() + this.getPaddingRight(); // the absolute right position of the child

        return currentEnd == (this.getWidth() + this.getScrollX());
    }
}
