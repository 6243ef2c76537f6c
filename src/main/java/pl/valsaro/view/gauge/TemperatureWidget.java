/*
 * Sets up an angle gauge over 60 to 120 on a 90-degree sweep from 225. The initial setValue(0) is
 * clamped to 60, so the arrow starts at 225.
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.util.AttributeSet;

import pl.valsaro.proauto.R;

public class TemperatureWidget extends AbstractAngleGauge {

    public TemperatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGaugeResource(context, R.drawable.temperature_background, R.drawable.temperature_glass, R.drawable.temperature_pin, R.drawable.temperature_arrow);
        setValueRange(60, 120);
        setRange(225, -45);
        setValue(0);
    }
}
