package pl.valsaro.map.gestures;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ZoomControls;

/**
 * Zoom in and out buttons shown in a popup at the bottom center of the owner view, with the API of
 * {@link android.widget.ZoomButtonsController}. Once shown they hide themselves when nobody has
 * shown them again or pressed them for the platform zoom controls timeout.
 */
public class ZoomButtonsController {

	public interface OnZoomListener {
		public void onVisibilityChanged(boolean visible);

		public void onZoom(boolean zoomIn);
	}

	private final View ownerView;
	private final ZoomControls controls;
	private final PopupWindow popup;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnZoomListener listener;
	private boolean visible;

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			setVisible(false);
		}
	};

	public ZoomButtonsController(final View ownerView) {
		this.ownerView = ownerView;
		controls = new ZoomControls(ownerView.getContext());
		controls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				zoom(true);
			}
		});
		controls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				zoom(false);
			}
		});
		popup = new PopupWindow(controls, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnZoomListener(final OnZoomListener listener) {
		this.listener = listener;
	}

	public void setZoomInEnabled(final boolean enabled) {
		controls.setIsZoomInEnabled(enabled);
	}

	public void setZoomOutEnabled(final boolean enabled) {
		controls.setIsZoomOutEnabled(enabled);
	}

	/**
	 * Showing restarts the hide timeout. Showing does nothing while the owner view is not attached
	 * to a window.
	 */
	public void setVisible(final boolean visible) {
		if (visible) {
			if (ownerView.getWindowToken() == null) {
				return;
			}
			hideDelayed();
		}
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		if (visible) {
			final int[] location = new int[2];
			ownerView.getLocationInWindow(location);
			controls.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popup.showAtLocation(ownerView, Gravity.LEFT | Gravity.TOP,
					location[0] + (ownerView.getWidth() - controls.getMeasuredWidth()) / 2,
					location[1] + ownerView.getHeight() - controls.getMeasuredHeight());
		} else {
			handler.removeCallbacks(hide);
			popup.dismiss();
		}
		if (listener != null) {
			listener.onVisibilityChanged(visible);
		}
	}

	private void zoom(final boolean zoomIn) {
		hideDelayed();
		if (listener != null) {
			listener.onZoom(zoomIn);
		}
	}

	private void hideDelayed() {
		handler.removeCallbacks(hide);
		handler.postDelayed(hide, ViewConfiguration.getZoomControlsTimeout());
	}
}
