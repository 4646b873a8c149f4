package com.brivelio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chart point: the chart's data type, a Bundle of extras ("date", "pulse", "bmi", "fat",
 * "step") and its plotted values, kept as the same item objects in the order given.
 */
public class DataObject implements Parcelable {
	private int type;
	private Bundle bundle;
	private DataObjectItem[] items;

	public DataObject(int type, Bundle extra, DataObjectItem... items) {
		this.type = type;
		this.bundle = extra;
		this.items = items;
	}

	public int getType() {
		return type;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public DataObjectItem[] getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeBundle(bundle);
		// The count goes first so CREATOR can size its array. Every field after it must be read
		// back in exactly this order.
		dest.writeInt(items.length);
		for (DataObjectItem item : items) {
			dest.writeString(item.getFormat());
			dest.writeFloat(item.getValue());
			dest.writeString(item.getUnit());
			// Only a 0/1 flag for whether the item has a type is written, not the type itself.
			dest.writeInt(item.getType() == null ? 0 : 1);
			dest.writeInt(item.getColor());
			dest.writeFloat(item.getX());
			dest.writeFloat(item.getY());
		}
	}

	/**
	 * Items are rebuilt with a neutral type, since their color comes from the parcel and the
	 * stored limits need an Activity; the item's type is not kept.
	 */
	public static final Parcelable.Creator<DataObject> CREATOR = new Parcelable.Creator<DataObject>() {
		@Override
		public DataObject createFromParcel(Parcel in) {
			int type = in.readInt();
			// The class loader is passed so the Bundle can unparcel values of app classes.
			Bundle bundle = in.readBundle(DataObject.class.getClassLoader());
			DataObjectItem[] items = new DataObjectItem[in.readInt()];
			for (int i = 0; i < items.length; i++) {
				String format = in.readString();
				float val = in.readFloat();
				String unit = in.readString();
				boolean hasType = in.readInt() == 1;
				DataObjectItem item = hasType
						? new DataObjectItem((Activity) null, "", format, val, unit)
						: new DataObjectItem((Activity) null, "", format, val);
				item.setColor(in.readInt());
				item.setX(in.readFloat());
				item.setY(in.readFloat());
				items[i] = item;
			}
			return new DataObject(type, bundle, items);
		}

		@Override
		public DataObject[] newArray(int size) {
			return new DataObject[size];
		}
	};
}
