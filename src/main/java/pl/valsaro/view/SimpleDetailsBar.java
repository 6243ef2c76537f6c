/*
 * Vertical bar with a title and a details line, both in the app's common font, set through
 * setTitle and setDetails.
 */
package pl.valsaro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.FinderApplication;
import pl.valsaro.proauto.R;

/**
 * SimpleDetailsBar display short information about object on map.
 */
public class SimpleDetailsBar extends LinearLayout {
	private final TextView titleTextView;
	private final TextView detailsTextView;

	/**
	 * The only constructor takes attributes, matching inflation from XML; creating it in code
	 * needs an AttributeSet or null.
	 */
	public SimpleDetailsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the bar stack its inflated children vertically.
		this.setOrientation(VERTICAL);
		// LayoutInflater.from accepts any Context, so no Activity is required.
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.simple_details_bar, this, true);
		titleTextView = (TextView) findViewById(R.id.simple_details_bar_title);
		detailsTextView = (TextView) findViewById(R.id.simple_details_bar_details);
		final Typeface normalFont = Typeface.createFromAsset(context.getAssets(), FinderApplication.TypeFaceCommon);
		titleTextView.setTypeface(normalFont);
		detailsTextView.setTypeface(normalFont);
	}

	public void setTitle(final String title) {
		titleTextView.setText(title);
	}

	public void setDetails(final String details) {
		detailsTextView.setText(details);
	}
}
