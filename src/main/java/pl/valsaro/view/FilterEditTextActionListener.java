/*
 * Editor action listener that hides the soft keyboard for the common finishing actions and for
 * IME_NULL, which arrives for the Enter key.
 */
package pl.valsaro.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import pl.valsaro.utils.SoftInput;

public class FilterEditTextActionListener implements TextView.OnEditorActionListener {
	private final Context context;

	public FilterEditTextActionListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_NULL:
			SoftInput.hideSoftInput(v, context);
			// Returning true consumes the action, so the editor's own handling, such as moving
			// focus on Next, does not run.
			return true;
		default:
			return false;
		}
	}

}
