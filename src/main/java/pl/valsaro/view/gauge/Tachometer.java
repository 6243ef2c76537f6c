/*
 * Shows a decimal value as four digit views over a background image, with an overlay image drawn
 * above them. The rightmost digit is black and holds the tenths; the others are white. setValue
 * scales the value by ten, keeps the last four digits and fills the views from right to left with
 * leading zeros.
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.valsaro.proauto.R;

public class Tachometer extends FrameLayout {

    private final TextView[] num = new TextView[4];

    public Tachometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LinearLayout background = new LinearLayout(context);
        background.setBackgroundResource(R.drawable.tachometer_background);
        addView(background);
        background.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        background.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        for (int i = 0; i < 4; ++i) {
            final TextView digit = new TextView(context, attrs);
            background.addView(digit);
            final LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) digit.getLayoutParams();
            p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            p.height = LinearLayout.LayoutParams.MATCH_PARENT;
            p.weight = 1;
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
            digit.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
            digit.setTextColor(Color.WHITE);
            digit.setText(Integer.toString(i));
            // Overrides the white set just above for the fourth, tenths digit only.
            if (i == 3) digit.setTextColor(Color.BLACK);
            else digit.setTextColor(Color.WHITE);
            num[i] = digit;
        }

        final ImageView foreground = new ImageView(context);
        foreground.setBackgroundResource(R.drawable.tachometer_top);
        addView(foreground);
        foreground.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        foreground.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        setValue(0);
    }

    public final void setValue(float value) {
        // The value is multiplied by 10, truncated toward zero, then reduced modulo 10000. For
        // example, 123.45 gives 1234, shown as 1,2,3,4, and 2.5 gives 0025.
        int v = (int) (10 * value) % 10000;
        for (int i = 0; i < 4; ++i) {
            num[3-i].setText(Integer.toString(v % 10));
            v /= 10;
        }
    }
}
