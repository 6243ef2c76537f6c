/*
 * A TextView styled with a plate background, black bold monospace text at 48 dip, centred. Its
 * initial text is eight spaces, which in a monospace font reserves eight characters of width. The
 * left padding of 20 is in pixels, not dip.
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import pl.valsaro.proauto.R;

public class PlateWidget extends TextView {

    public PlateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.plate);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        setPadding(20, 0, 0, 0);
        setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        setText("        ");
    }


}
