/*
 * States that a screen loading online data can switch between.
 */
package pl.valsaro.activities;

public interface OnLineDataDemendable {
	public void showDefault();
	public void showLoading();
	public void showError(int mode);
	public void showError();
}
