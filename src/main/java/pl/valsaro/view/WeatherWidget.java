/*
 * Displays a city name, a minimum and maximum temperature and an icon in views inflated from the
 * weather_widget layout. The constructor looks up the three text views once and keeps them. After
 * that, setCity, setTemperature and setIcon each overwrite one part of the display independently,
 * in any order. setIcon turns a string code into a drawable through a static lookup table and
 * decodes it into a bitmap.
 */
package pl.valsaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pl.valsaro.proauto.R;

public class WeatherWidget extends LinearLayout {

    /**
     * Fixed table from string code to drawable id. Each key is spelled exactly like the resource
     * it maps to. It is filled once in the static block and only read afterwards, so adding an
     * icon needs both a drawable and a matching entry here.
     */
    private static final Map<String, Integer> MAPPING;

    static {
        MAPPING = new HashMap<String, Integer>();
        MAPPING.put("d000", R.drawable.d000);
        MAPPING.put("d100", R.drawable.d100);
        MAPPING.put("d200", R.drawable.d200);
        MAPPING.put("d210", R.drawable.d210);
        MAPPING.put("d211", R.drawable.d211);
        MAPPING.put("d212", R.drawable.d212);
        MAPPING.put("d220", R.drawable.d220);
        MAPPING.put("d221", R.drawable.d221);
        MAPPING.put("d222", R.drawable.d222);
        MAPPING.put("d240", R.drawable.d240);
        MAPPING.put("d300", R.drawable.d300);
        MAPPING.put("d310", R.drawable.d310);
        MAPPING.put("d311", R.drawable.d311);
        MAPPING.put("d312", R.drawable.d312);
        MAPPING.put("d320", R.drawable.d320);
        MAPPING.put("d321", R.drawable.d321);
        MAPPING.put("d322", R.drawable.d322);
        MAPPING.put("d340", R.drawable.d340);
        MAPPING.put("d400", R.drawable.d400);
        MAPPING.put("d410", R.drawable.d410);
        MAPPING.put("d411", R.drawable.d411);
        MAPPING.put("d412", R.drawable.d412);
        MAPPING.put("d420", R.drawable.d420);
        MAPPING.put("d421", R.drawable.d421);
        MAPPING.put("d422", R.drawable.d422);
        MAPPING.put("d430", R.drawable.d430);
        MAPPING.put("d431", R.drawable.d431);
        MAPPING.put("d432", R.drawable.d432);
        MAPPING.put("d440", R.drawable.d440);
        MAPPING.put("n000", R.drawable.n000);
        MAPPING.put("n100", R.drawable.n100);
        MAPPING.put("n200", R.drawable.n200);
        MAPPING.put("n210", R.drawable.n210);
        MAPPING.put("n211", R.drawable.n211);
        MAPPING.put("n212", R.drawable.n212);
        MAPPING.put("n220", R.drawable.n220);
        MAPPING.put("n221", R.drawable.n221);
        MAPPING.put("n222", R.drawable.n222);
        MAPPING.put("n240", R.drawable.n240);
        MAPPING.put("n300", R.drawable.n300);
        MAPPING.put("n310", R.drawable.n310);
        MAPPING.put("n311", R.drawable.n311);
        MAPPING.put("n312", R.drawable.n312);
        MAPPING.put("n320", R.drawable.n320);
        MAPPING.put("n321", R.drawable.n321);
        MAPPING.put("n322", R.drawable.n322);
        MAPPING.put("n340", R.drawable.n340);
        MAPPING.put("n400", R.drawable.n400);
        MAPPING.put("n410", R.drawable.n410);
        MAPPING.put("n411", R.drawable.n411);
        MAPPING.put("n412", R.drawable.n412);
        MAPPING.put("n420", R.drawable.n420);
        MAPPING.put("n421", R.drawable.n421);
        MAPPING.put("n422", R.drawable.n422);
        MAPPING.put("n430", R.drawable.n430);
        MAPPING.put("n431", R.drawable.n431);
        MAPPING.put("n432", R.drawable.n432);
        MAPPING.put("n440", R.drawable.n440);
    }

    private final TextView city;
    private final TextView temperatureMin;
    private final TextView temperatureMax;

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this LinearLayout.
     * That is why the following findViewById calls on this view find them; run before the inflate,
     * they would return null.
     */
    public WeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.weather_widget, this, true);
        city = (TextView) findViewById(R.id.weather_city);
        temperatureMin = (TextView) findViewById(R.id.weather_temperature_min);
        temperatureMax = (TextView) findViewById(R.id.weather_temperature_max);
    }

    public void setCity(String cityStr) {
        city.setText(cityStr);
    }

    /**
     * Java float concatenation always prints a decimal part. For example, min 12f and max 25.5f
     * give the min label, a space, "12.0" and the degree string, then the max label, a space,
     * "25.5" and the degree string.
     */
    public void setTemperature(float min, float max) {
        String degree = getResources().getString(R.string.celcius_degree);
        temperatureMin.setText(getResources().getString(R.string.min) +" " + min + degree);
        temperatureMax.setText(getResources().getString(R.string.max) +" " + max + degree);
    }

    /**
     * A code missing from MAPPING makes get return null, and unboxing it to the int resource id
     * throws NullPointerException. Each call decodes a new bitmap and looks the icon view up again
     * by id.
     */
    public void setIcon(String code) {
        final Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), MAPPING.get(code));
        findViewById(R.id.weather_icon).setBackgroundDrawable(new BitmapDrawable(b));
    }
}
