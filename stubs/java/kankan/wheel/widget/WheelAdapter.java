// Stand-in for the kankan wheel widget's WheelAdapter: the items a WheelView shows.
package kankan.wheel.widget;

public interface WheelAdapter {

	int getItemsCount();

	/** The item's text, or null when index is out of range. */
	String getItem(int index);

	/** The longest item's length in characters, or -1 when unknown. */
	int getMaximumLength();
}
