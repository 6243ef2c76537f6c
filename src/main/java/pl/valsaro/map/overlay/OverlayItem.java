/*
 * Holds a map point, title, snippet, optional marker drawable and a free-form tag, with value
 * equality over all five. The point is final, but the marker and tag can change after
 * construction. Both feed equals and hashCode, so an item changed while in a hash-based collection
 * is no longer found under its old hash.
 */
package pl.valsaro.map.overlay;

import android.graphics.drawable.Drawable;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.Vehicle;

/**
 * @see AbstractItemizedOverlay
 */
public class OverlayItem {

	private final static int PRIME=0x1f;
	private Drawable marker;
	private final GeoPoint point;
	private final String snippet;
	private final String title;
	private Object tag;

	/**
	 * Title and snippet default to empty strings rather than null.
	 */
	public OverlayItem(final GeoPoint point) {
		this.point = point;
		this.title = "";
		this.snippet = "";
	}

	public OverlayItem(final GeoPoint point, final String title, final String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public Drawable getMarker() {
		return marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTitle() {
		return title;
	}

	public void setMarker(final Drawable marker) {
		this.marker = marker;
	}
	
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	@Override
	public String toString() {
		// Leaves out the marker and tag.
		return String.format("OverlayItem [point=%s, snippet=%s, title=%s]",point,snippet,title);		
	}

	@Override
	public int hashCode() {
		// Combines the five fields in a fixed order, using 0 for any null field.
		int result = 1;		
		result = PRIME * result + ((marker == null) ? 0 : marker.hashCode());
		result = PRIME * result + ((point == null) ? 0 : point.hashCode());
		result = PRIME * result + ((snippet == null) ? 0 : snippet.hashCode());
		result = PRIME * result + ((tag == null) ? 0 : tag.hashCode());
		result = PRIME * result + ((title == null) ? 0 : title.hashCode());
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
		final OverlayItem other = (OverlayItem) obj;
		if (marker == null) {
			if (other.marker != null) {
				return false;
			}
		} else if (!marker.equals(other.marker)) {
			return false;
		}
		if (point == null) {
			if (other.point != null) {
				return false;
			}
		} else if (!point.equals(other.point)) {
			return false;
		}
		if (snippet == null) {
			if (other.snippet != null) {
				return false;
			}
		} else if (!snippet.equals(other.snippet)) {
			return false;
		}
		if (tag == null) {
			if (other.tag != null) {
				return false;
			}
		} else if(tag instanceof Vehicle && other.tag instanceof Vehicle)  {
			if(other.tag!=null) {
				final Vehicle vehicle1=(Vehicle)tag;
				final Vehicle vehicle2=(Vehicle)other.tag;
				if(vehicle1.getId() != vehicle2.getId()) {
					return false;
				}
			}
		} else if (!tag.equals(other.tag)) {			
			return false;
		}		
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		return true;
	}

	public String routableAddress() {
		return null;
	}
}
