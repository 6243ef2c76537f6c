/*
 * A single map marker standing for several OverlayItem entries. It is placed at the average of
 * their coordinates and drawn with an icon chosen by group size and focus. Equality and hashing
 * use only the member list, so two groups with the same members in the same order are equal
 * wherever they sit.
 */
package pl.valsaro.map.overlay;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.utils.GroupIconFactory;
import pl.valsaro.utils.Validator;

public class GroupedOverlayItem extends OverlayItem {

	final GroupIconFactory iconFactory;
	private final List<OverlayItem> items;

	public GroupedOverlayItem(final GeoPoint point, final GroupIconFactory factory) {
		super(point);
		items = new LinkedList<OverlayItem>();

		Validator.throwIllegalArgumentExceptionIfNull(point, "point");
		Validator.throwIllegalArgumentExceptionIfNull(factory, "iconFactory");

		this.iconFactory = factory;
	}

	/**
	 * Changes the GeoPoint given to the constructor in place, and the first item added replaces
	 * that position because it is weighted by a size of zero. Long arithmetic keeps the count
	 * times a 1e6 coordinate from overflowing int. For example, 52000000 with one member plus
	 * 53000000 gives 105000000 / 2 = 52500000, truncated toward zero.
	 */
	public void addItem(final OverlayItem item) {
		// Running average of the group's coordinates.
		final long latSum = (long) getPoint().getLatitude1e6() * getContainerSize() + item.getPoint().getLatitude1e6();
		final long lonSum = (long) getPoint().getLongitude1e6() * getContainerSize() + item.getPoint().getLongitude1e6();
		final int newLat = (int) (latSum / (getContainerSize() + 1));
		final int newLon = (int) (lonSum / (getContainerSize() + 1));
		getPoint().setLatitude1e6(newLat);
		getPoint().setLongitude1e6(newLon);
		items.add(item);
	}

	public Drawable getMarker(final boolean focused) {
		return iconFactory.getIconForGroup(getContainerSize(), focused);
	}

	public int getContainerSize() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GroupedOverlayItem other = (GroupedOverlayItem) obj;
		if (items == null) {
			if (other.items != null) {
				return false;
			}
		} else if (!items.equals(other.items)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "GroupedOverlayItem [items=" + items + "]";
	}

	/**
	 * Throws IndexOutOfBoundsException when the group is empty.
	 */
	public OverlayItem first() {
		return items.get(0);
	}

	public List<OverlayItem> getItems() {
		return Collections.unmodifiableList(items);
	}
}
