/*
 * Sets up an angle gauge over values 0 to 100, sweeping 90 degrees clockwise from 225 to 315 (the
 * same position as -45).
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.util.AttributeSet;

import pl.valsaro.proauto.R;

public class FuelWidget extends AbstractAngleGauge {

    public FuelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGaugeResource(context, R.drawable.fuel_background, R.drawable.fuel_glass, R.drawable.fuel_pin, R.drawable.fuel_arrow);
        setValueRange(0, 100);
        setRange(225, -45);
        setValue(0);
    }
}
