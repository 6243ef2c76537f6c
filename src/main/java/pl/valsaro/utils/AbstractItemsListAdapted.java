package pl.valsaro.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for common list of items, you just have to update items via {@link #updateItems(List)} and everything will be
 * done. Use getView() method to create Views supplemented with items.
 * 
 * @see #getView(int, View, ViewGroup)
 * @see #getItem(int)
 * @see #getCount()
 * 
 * @param <Items>
 */
public abstract class AbstractItemsListAdapted<Items> extends BaseAdapter {

	private final Context context;
	/**
	 * Null until updateItems() is called. Until then getCount() reports 0 and getItem() returns
	 * null.
	 */
	private List<Items> items;

	public AbstractItemsListAdapted(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the given list itself, so later changes to it show only after notifyDataSetChanged().
	 */
	public void updateItems(List<Items> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Items getItem(int position) {
		return items == null ? null : items.get(position);
	}

	/**
	 * Ids are positions, so they change when items move.
	 */
	public long getItemId(int position) {
		return position;
	}

	protected Context getContext() {
		return context;
	}

	protected List<Items> getItems() {
		return items;
	}

}
