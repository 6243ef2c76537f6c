/*
 * Shows a number as six digit text views laid out with equal weight over an odometer background,
 * with an overlay image added last so it draws above the digits. setValue writes the value's last
 * six decimal digits into the views from right to left, with leading zeros.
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

public class DistanceWidget extends FrameLayout {

    private final TextView[] num = new TextView[6];

    public DistanceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LinearLayout background = new LinearLayout(context);
        background.setBackgroundResource(R.drawable.odometer_background);
        addView(background);
        background.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        background.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        for (int i = 0; i < 6; ++i) {
            // Each digit gets the widget's own XML attributes before the size, font and colour are
            // set in code.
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
            // This placeholder is overwritten by setValue(0) at the end of the constructor.
            digit.setText(Integer.toString(i));
            num[i] = digit;
        }

        final ImageView foreground = new ImageView(context);
        foreground.setBackgroundResource(R.drawable.odometer_top);
        addView(foreground);
        foreground.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        foreground.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        setValue(0);
    }

    public final void setValue(int value) {
        // Keeps the last six digits, so 1234567 shows as 234567 and 42 as 000042. A negative value
        // keeps its sign under %, so a digit would read like "-5".
        value = value % 1000000;
        for (int i = 0; i < 6; ++i) {
            num[5-i].setText(Integer.toString(value % 10));
            value /= 10;
        }
    }
}
