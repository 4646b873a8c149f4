// Stand-in for 47deg's SwipeListView: a ListView whose rows each hold a front view over a back
// view (ids from the swipeFrontView / swipeBackView attributes). A horizontal swipe slides the
// front view aside to reveal the back view; a tap on the front or back view is reported to the
// SwipeListViewListener with the row's position.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.welvizo.angelcare_cn_kiss.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Only reveal swipes are handled here: there is no dismiss, no choice mode and no closing of open
 * rows when the list scrolls. So onDismiss, onChoiceChanged, onChoiceStarted, onChoiceEnded,
 * onListChanged, onFirstListItem and onLastListItem are never called, unlike in the library.
 */
public class SwipeListView extends ListView {

	/** Values of the swipeMode attribute, and what onChangeSwipeMode may return. */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	private int frontViewId;
	private int backViewId;
	private int swipeMode;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private final int touchSlop;

	private SwipeListViewListener swipeListViewListener;
	/** Open rows: position to the front view's translation. */
	private final Map<Integer, Float> opened = new HashMap<Integer, Float>();

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View swipeFront;
	private boolean swiping;
	private float startTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		// A missing swipeFrontView or swipeBackView id stays 0 here, and the rows simply do not
		// swipe. The library instead falls back to the ids swipelist_frontview and
		// swipelist_backview, and throws when those are absent too.
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime,
				getResources().getInteger(android.R.integer.config_shortAnimTime));
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Open state is reset only when a new adapter is set. The library also resets it, and
		// calls onListChanged, whenever the adapter's data changes.
		opened.clear();
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	/** Slides every open row's front view back over its back view. */
	public void closeOpenedItems() {
		for (Map.Entry<Integer, Float> e : new HashMap<Integer, Float>(opened).entrySet()) {
			closeItem(e.getKey(), e.getValue() > 0);
		}
	}

	private void closeItem(int position, boolean fromRight) {
		opened.remove(position);
		View front = frontViewAt(position);
		if (front != null) {
			front.animate().translationX(0).setDuration(animationTime);
		}
		// Both close callbacks fire at once here, before the slide back has finished. The library
		// reports onClosed only when its animation ends.
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartClose(position, fromRight);
			swipeListViewListener.onClosed(position, fromRight);
		}
	}

	private View frontViewAt(int position) {
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		return row == null || frontViewId == 0 ? null : row.findViewById(frontViewId);
	}

	private int swipeModeAt(int position) {
		int mode = swipeListViewListener == null ? SWIPE_MODE_DEFAULT
				: swipeListViewListener.onChangeSwipeMode(position);
		return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe on a row's front view; true while the swipe owns the events. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swipeFront = frontViewAt(downPosition);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && swipeFront != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && swipeModeAt(downPosition) != SWIPE_MODE_NONE) {
				startSwipe(ev, dx > 0);
			}
			if (swiping) {
				moveFront(dx);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasSwiping = swiping;
			if (swiping) {
				endSwipe();
			}
			swiping = false;
			swipeFront = null;
			return wasSwiping;
		}
		return swiping;
	}

	private void startSwipe(MotionEvent ev, boolean right) {
		swiping = true;
		startTranslation = swipeFront.getTranslationX();
		for (Map.Entry<Integer, Float> e : new HashMap<Integer, Float>(opened).entrySet()) {
			if (e.getKey() != downPosition) {
				closeItem(e.getKey(), e.getValue() > 0);
			}
		}
		if (swipeListViewListener != null) {
			if (opened.containsKey(downPosition)) {
				swipeListViewListener.onStartClose(downPosition, startTranslation > 0);
			} else {
				swipeListViewListener.onStartOpen(downPosition, 0, right);
			}
		}
		// The list stops its own scroll or click, and its parents stop taking the events.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void moveFront(float dx) {
		int mode = swipeModeAt(downPosition);
		float width = swipeFront.getWidth();
		float min = mode == SWIPE_MODE_RIGHT ? 0 : -(width - offsetLeft);
		float max = mode == SWIPE_MODE_LEFT ? 0 : width - offsetRight;
		float x = Math.max(min, Math.min(max, startTranslation + dx));
		swipeFront.setTranslationX(x);
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(downPosition, x);
		}
	}

	/** Leaves the row open when swiped past a quarter of its width, else closed. */
	private void endSwipe() {
		float width = swipeFront.getWidth();
		float x = swipeFront.getTranslationX();
		boolean wasOpen = opened.containsKey(downPosition);
		// Only the distance moved decides the outcome here, against a quarter of the width. The
		// library compares against half the width and also opens or closes on a fast fling.
		boolean open = wasOpen ? Math.abs(x - startTranslation) <= width / 4 : Math.abs(x) > width / 4;
		float target = !open ? 0 : x < 0 ? -(width - offsetLeft) : width - offsetRight;
		swipeFront.animate().translationX(target).setDuration(animationTime);
		if (open) {
			opened.put(downPosition, target);
			if (!wasOpen && swipeListViewListener != null) {
				swipeListViewListener.onOpened(downPosition, target > 0);
			}
		} else {
			opened.remove(downPosition);
			if (wasOpen && swipeListViewListener != null) {
				swipeListViewListener.onClosed(downPosition, startTranslation > 0);
			}
		}
	}

	/**
	 * Wraps the app's adapter: each row's front view is placed as its row's open state says, and
	 * its front and back views report taps with the row's position.
	 */
	private class RowAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		RowAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = adapter.getView(position, convertView, parent);
			View front = frontViewId == 0 ? null : row.findViewById(frontViewId);
			if (front != null) {
				Float x = opened.get(position);
				front.animate().cancel();
				front.setTranslationX(x == null ? 0 : x);
				front.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeListViewListener != null) {
							swipeListViewListener.onClickFrontView(position);
						}
					}
				});
			}
			View back = backViewId == 0 ? null : row.findViewById(backViewId);
			if (back != null) {
				back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeListViewListener != null) {
							swipeListViewListener.onClickBackView(position);
						}
					}
				});
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
