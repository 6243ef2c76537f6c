/*
 * Forwards each text change to the adapter's filter, so typing narrows the section list; a null
 * adapter makes every change a no-op, and the before and after hooks do nothing.
 */
package pl.valsaro.activities;

import android.text.Editable;
import android.text.TextWatcher;

import pl.valsaro.adapters.SectionListAdapter;

public class SimpleTextFilterWatcherForSectionListAdapter implements TextWatcher {
    private final SectionListAdapter adapter ;

    public SimpleTextFilterWatcherForSectionListAdapter(SectionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(adapter != null) {
            adapter.getFilter().filter(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {}
}
