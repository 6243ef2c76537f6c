/*
 * Holds three shared stroke-style paints in red, blue and black, set up once in the static block,
 * and a constant flag, false here, that other code can test.
 */
package pl.valsaro;

import android.graphics.Color;
import android.graphics.Paint;

public final class Debug {

	public static final boolean ENABLE_TILES_DEBUG = false;

	public static final Paint RED_PAINT = new Paint();

	public static final Paint BLUE_PAINT = new Paint();

	public static final Paint BLACK_PAINT = new Paint();

	static {
		RED_PAINT.setColor(Color.RED);
		RED_PAINT.setStyle(Paint.Style.STROKE);

		BLUE_PAINT.setColor(Color.BLUE);
		BLUE_PAINT.setStyle(Paint.Style.STROKE);

		BLACK_PAINT.setColor(Color.BLACK);
		BLACK_PAINT.setStyle(Paint.Style.STROKE);
	}

	private Debug() {

	}
}
