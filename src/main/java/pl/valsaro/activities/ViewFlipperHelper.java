/*
 * Wraps a ViewFlipper and names its child indices: 0 loading, 1 empty, 2 error and 3 server error.
 */
package pl.valsaro.activities;

import android.content.Context;
import android.widget.ViewFlipper;

public class ViewFlipperHelper {

    public static final int LOADING_VIEW_INDEX = 0;
    public static final int EMPTY_VIEW_INDEX = 1;
    public static final int ERROR_VIEW_INDEX = 2;
    public static final int LAST_VIEW_INDEX = 3;
    /**
     * Server error and LAST share index 3, so the flipper needs at least four children for it.
     */
    public static final int SERVER_ERROR_VIEW_INDEX = LAST_VIEW_INDEX;

    private final Context context;
    private final ViewFlipper viewFlipper;

    public ViewFlipperHelper(Context context, ViewFlipper viewFlipper) {
        this.context = context;
        this.viewFlipper = viewFlipper;
    }

    public void showNoDataView() {
        viewFlipper.setDisplayedChild(EMPTY_VIEW_INDEX);
    }

    public void showLoadingView() {
        viewFlipper.setDisplayedChild(LOADING_VIEW_INDEX);
    }

    /**
     * Shows any child by raw index, for example ERROR_VIEW_INDEX, which is 2.
     */
    public void showView(int index) {
        viewFlipper.setDisplayedChild(index);
    }
}
