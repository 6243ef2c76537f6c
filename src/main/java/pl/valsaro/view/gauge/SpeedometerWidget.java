/*
 * Sets up an angle gauge over 0 to 220. The sweep is 360-(160-20)=220 degrees, so each unit turns
 * the arrow one degree, from 160 to 380 (20).
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.util.AttributeSet;

import pl.valsaro.proauto.R;

public class SpeedometerWidget extends AbstractAngleGauge {

    public SpeedometerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGaugeResource(context, R.drawable.speedometer_background, R.drawable.speedometer_glass, R.drawable.speedometer_pin, R.drawable.speedometer_arrow);
        setValueRange(0, 220);
        setRange(160, 20);
        setValue(0);
    }
}
