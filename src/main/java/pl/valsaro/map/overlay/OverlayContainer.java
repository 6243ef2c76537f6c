/*
 * Host services for overlays: pixel projection at the current level, redraw requests and overlay
 * registration.
 */
package pl.valsaro.map.overlay;

import pl.valsaro.map.Projection;

public interface OverlayContainer {

	void addOverlay(AbstractOverlay overlay);

	void notifyOverlayChanged(AbstractOverlay overlay);

	Projection getProjection();

	float getLevel();

	boolean removeOverlay(AbstractOverlay overlay);
}
