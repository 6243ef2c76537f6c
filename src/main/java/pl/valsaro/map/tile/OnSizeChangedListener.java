/*
 * Callback that receives a new width and height.
 */
package pl.valsaro.map.tile;

public interface OnSizeChangedListener {
	public void onSizeChanged(int w, int h);
}
