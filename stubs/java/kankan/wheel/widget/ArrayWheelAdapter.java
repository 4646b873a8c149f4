// Stand-in for the kankan wheel widget's ArrayWheelAdapter: shows the items of an array.
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;
	private final int length;

	public ArrayWheelAdapter(T[] items, int maxLength) {
		this.items = items;
		this.length = maxLength;
	}

	public ArrayWheelAdapter(T[] items) {
		this(items, -1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
