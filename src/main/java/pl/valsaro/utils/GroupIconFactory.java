/*
 * Looks up the map group marker drawable in the app's resources, choosing a normal or a focused
 * variant by selection state. getIconForGroup picks an image by member count, with separate images
 * for counts one to nine and a shared 9plus image above that. getIconEngineOff returns one of a
 * single pair of engine-off markers. Each call looks the drawable up through the held Context, and
 * nothing is cached here.
 */
package pl.valsaro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import pl.valsaro.proauto.R;

public class GroupIconFactory {

	private final Context context;

	public GroupIconFactory(Context context) {
		// A null context is rejected at construction, so later resource lookups never run without
		// one.
		Validator.throwIllegalArgumentExceptionIfNull(context, "context");
		this.context = context;
	}

	/**
	 * Only the selection state varies here, and group size plays no part in the engine-off marker.
	 */
	public Drawable getIconEngineOff(boolean isSelected) {
		Drawable drawable;
		if (isSelected) {
			drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_engine_off);
		} else {
			drawable = context.getResources().getDrawable(R.drawable.group_marker_engine_off);
		}
		return drawable;
	}

	public Drawable getIconForGroup(int groupSize, boolean isSelected) {
		// Sizes below one have no marker image, so zero or negative counts throw
		// IllegalArgumentException instead of reaching a default.
		if (groupSize < 1) {
			throw new IllegalArgumentException();
		}
		Drawable drawable;
		if (isSelected) {
			switch (groupSize) {

				case 1:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused);
					break;
				case 2:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_2);
					break;
				case 3:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_3);
					break;
				case 4:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_4);
					break;
				case 5:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_5);
					break;
				case 6:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_6);
					break;
				case 7:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_7);
					break;
				case 8:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_8);
					break;
				case 9:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_9);
					break;
				// Any size of ten or more lands here, e.g. both 10 and 250 get the focused 9plus
				// image.
				default:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_focused_9plus);
			}
		} else {
			// Same count-to-image mapping as the focused branch, using the unfocused images.
			switch (groupSize) {
				case 1:
					drawable = context.getResources().getDrawable(R.drawable.group_marker);
					break;
				case 2:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_2);
					break;
				case 3:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_3);
					break;
				case 4:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_4);
					break;
				case 5:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_5);
					break;
				case 6:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_6);
					break;
				case 7:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_7);
					break;
				case 8:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_8);
					break;
				case 9:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_9);
					break;
				default:
					drawable = context.getResources().getDrawable(R.drawable.group_marker_9plus);
			}
		}
		return drawable;
	}

}
