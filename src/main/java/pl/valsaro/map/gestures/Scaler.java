package pl.valsaro.map.gestures;

import android.graphics.Point;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Animates one float, the zoom level, the way {@link android.widget.Scroller} animates a scroll.
 * Call {@link #computeScale()} on every frame and read {@link #getCurrScale()}.
 */
public class Scaler {

	private final Interpolator interpolator;
	private final Point scaleOrigin = new Point();
	private float startScale;
	private float finalScale;
	private float deltaScale;
	private float currScale;
	private long startTime;
	private int duration;
	private boolean finished = true;

	public Scaler(final Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Starts an animation from start to finalScale; the current value is start until the next
	 * {@link #computeScale()}.
	 */
	public void startScale(final float start, final float finalScale, final int duration) {
		finished = false;
		this.duration = duration;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startScale = start;
		this.finalScale = finalScale;
		deltaScale = finalScale - start;
		currScale = start;
	}

	/**
	 * Updates the current value from the time passed. Once the time is up the current value is the
	 * final one and the animation finishes; true is still returned on that call.
	 * 
	 * @return false if the animation had already finished
	 */
	public boolean computeScale() {
		if (finished) {
			return false;
		}
		final int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		if (timePassed < duration) {
			final float t = timePassed / (float) duration;
			currScale = startScale + deltaScale * interpolator.getInterpolation(t);
		} else {
			currScale = finalScale;
			finished = true;
		}
		return true;
	}

	/**
	 * Makes the running animation ms longer, from its start.
	 */
	public void extendDuration(final int ms) {
		duration += ms;
	}

	public void setFinalScale(final float finalScale) {
		this.finalScale = finalScale;
		deltaScale = finalScale - startScale;
	}

	public float getStartScale() {
		return startScale;
	}

	public float getFinalScale() {
		return finalScale;
	}

	public float getCurrScale() {
		return currScale;
	}

	/**
	 * Point kept fixed while scaling, relative to the view center. The same object is returned on
	 * every call so callers can set it.
	 */
	public Point getScaleOrigin() {
		return scaleOrigin;
	}
}
