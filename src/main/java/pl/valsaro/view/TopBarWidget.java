/*
 * Top bar frame with a title in the Oswald font, whose text comes from the top_bar title attribute
 * in XML or from setTitle.
 */
package pl.valsaro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.valsaro.proauto.R;

/**
 * Singular widget for top bar on Activity.
 */
public class TopBarWidget extends FrameLayout {
	private final TextView titleText;

	public TopBarWidget(Context context) {
		this(context, null);
	}

	public TopBarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.top_bar_layout, this, true);

		titleText = (TextView) findViewById(R.id.top_bar_title);

		Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "Oswald-Regular.ttf");
		titleText.setTypeface(titleFont);

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.top_bar);
			// A missing attribute gives null, which leaves the title empty; recycle returns the
			// TypedArray for reuse and must follow reading.
			titleText.setText(a.getString(R.styleable.top_bar_title));
			a.recycle();
		}
	}

	public final void setTitle(final String title) {
		titleText.setText(title);
	}
}
