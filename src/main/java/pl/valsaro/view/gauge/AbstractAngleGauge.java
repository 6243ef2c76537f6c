/*
 * Draws a dial whose arrow angle follows an integer value. The constructor stacks a background
 * image and a glass image, both centred. A subclass then supplies four images and the value and
 * angle ranges, and setValue clamps the value and converts it to an angle. On each dispatchDraw,
 * the children are drawn first, then the rotated arrow and the pin on top, both placed relative to
 * the background's bounds. setGaugeResource must run before the first draw, and both range setters
 * before setValue.
 */
package pl.valsaro.view.gauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

abstract public class AbstractAngleGauge extends RelativeLayout {

    private final ImageView background;

    private final ImageView glass;

    private int value;

    private int valueAngle;

    private int minValue;

    private int maxValue;

    private int minAngle;

    private int maxAngle;

    private Bitmap pin;

    private Bitmap arrow;


    public AbstractAngleGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        background = new ImageView(context);
        glass = new ImageView(context);

        addView(background);
        LayoutParams params = (LayoutParams) background.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.addRule(CENTER_IN_PARENT);

        addView(glass);
        params = (LayoutParams) glass.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.addRule(CENTER_IN_PARENT);
    }

    protected void setGaugeResource(Context context, int backgroundId, int glassId, int pinId, int arrowId) {
        background.setBackgroundResource(backgroundId);
        glass.setBackgroundResource(glassId);
        pin = BitmapFactory.decodeResource(context.getResources(), pinId);
        arrow = BitmapFactory.decodeResource(context.getResources(), arrowId);
    }

    protected void setValueRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    protected void setRange(int min, int max) {
        minAngle = min;
        maxAngle = max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.min(Math.max(minValue, value), maxValue);
        // Integer arithmetic, with maxValue equal to minValue dividing by zero. With values 0..100
        // and angles 225 to -45, the sweep is 360-(225+45)=90, so 50 gives 225+50*90/100=270. The
        // new angle only appears on the next dispatchDraw.
        this.valueAngle = minAngle + (this.value - minValue) * (360 - (minAngle - maxAngle)) / (maxValue - minValue);
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawArrow(canvas, valueAngle);
        drawPin(canvas);
    }

    private void drawPin(final Canvas canvas) {
        final int count = canvas.save();
        canvas.translate(
                background.getLeft() + (background.getWidth() - pin.getWidth()) / 2,
                background.getTop() + background.getHeight() * 181 / 254 - pin.getHeight() / 2);
        canvas.drawBitmap(pin, 0, 0, null);
        canvas.restoreToCount(count);
    }

    private void drawArrow(final Canvas canvas, int angle) {
        final int count = canvas.save();
        canvas.translate(
                background.getLeft() + background.getWidth() / 2,
                background.getTop() + background.getHeight() * 181 / 254 - arrow.getHeight() / 2);
        // Rotates clockwise about the arrow's left-middle point, which the translate above put at
        // the background's horizontal centre, 181/254 of its height down.
        canvas.rotate(angle, 0, arrow.getHeight() / 2.0f);
        canvas.drawBitmap(arrow, 0, 0, null);
        canvas.restoreToCount(count);
    }
}
