/*
 * Base for screens that load data over the network and switch between views in a ViewFlipper. The
 * children are indexed loading 0, error 1 and default 2, and subclasses may add more from
 * LAST_VIEW_INDEX on. setViewFlipper must run before any show or is-visible method, since they all
 * use the flipper. execute remembers the last task it starts so that onPause can cancel it.
 */
package pl.valsaro.activities;

import android.widget.ViewFlipper;

import pl.valsaro.FinderApplication;
import pl.valsaro.net.JSONDeserializable;
import pl.valsaro.net.NetworkErrors;
import pl.valsaro.net.TaskWithRelatedActivity;

public abstract class AbstractOnLineDataDemandingActivityWithViewFlipper
		extends LifecycleActivity implements OnLineDataDemendable {

	protected static final int LOADING_VIEW_INDEX = 0;

	protected static final int ERROR_VIEW_INDEX = 1;

	protected static final int DEFAULT_VIEW_INDEX = 2;

	/**
	 * First index free for subclass views; AlarmsActivity uses it for its no-data child.
	 */
	protected static final int LAST_VIEW_INDEX = 3;

	private ViewFlipper viewFlipper;

	private TaskWithRelatedActivity<? extends JSONDeserializable> task;

	public void setViewFlipper(ViewFlipper viewFlipper) {
		this.viewFlipper = viewFlipper;
	}

	@Override
	public void showLoading() {
		viewFlipper.setDisplayedChild(LOADING_VIEW_INDEX);
	}

	@Override
	public void showError() {
		// Any error leaves through the error logout screen with code WRONG_RESPONSE.
		FinderApplication.Tools.doErrorLogout(this, NetworkErrors.WRONG_RESPONSE);
	}

	@Override
	public void showDefault() {
		viewFlipper.setDisplayedChild(DEFAULT_VIEW_INDEX);
	}

	protected void execute(
			TaskWithRelatedActivity<? extends JSONDeserializable> task) {
		this.task = task;
		task.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the most recently executed task is held, so an earlier task replaced by execute is
		// not cancelled here.
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Compares the displayed child index, so both this and isLoadingVisible are false while the
	 * error child or a subclass child is shown.
	 */
	public boolean isDefaultViewVisible() {
		return viewFlipper.getDisplayedChild() == DEFAULT_VIEW_INDEX;
	}

	public boolean isLoadingVisible() {
		return viewFlipper.getDisplayedChild() == LOADING_VIEW_INDEX;
	}

	protected abstract void refresh();
}
