/*
 * GestureRecognizer calls this once for each gesture that reports on a touch event.
 */
package pl.valsaro.map.gestures;

public interface GestureRecognizerListener {
	/**
	 * ScrollGesture never arrives here, since it reports to its own listener.
	 */
	public void onGestureRecognized(AbstractGesture gesture);
}
