/*
 * Header row for a category, showing a text in the app's common font and an icon bitmap set by the
 * caller.
 */
package pl.valsaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

public class CategoryHeaderListRow extends LinearLayout {
	private final ImageView vehicleIcon;
	private final TextView header;

	public CategoryHeaderListRow(Context context) {
		super(context);
		// Takes the inflater from the system service, so unlike rows that cast to Activity any
		// Context works; there is no attribute constructor, so it is built only in code.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_header_row, this, true);
		header = (TextView) findViewById(R.id.category_header_row_header);
		header.setTypeface(Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceCommon));
		vehicleIcon = (ImageView) findViewById(R.id.category_header_row_icon);
	}

	public void setHeaderText(String text) {
		header.setText(text);
	}

	public void setIcon(Bitmap icon) {
		vehicleIcon.setImageBitmap(icon);
	}
}
