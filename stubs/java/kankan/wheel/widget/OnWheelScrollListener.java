// Stand-in for the kankan wheel widget's OnWheelScrollListener: told when a wheel starts
// scrolling and when it has settled on an item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
