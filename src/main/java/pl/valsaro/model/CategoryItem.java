/*
 * Holds a named category with a column-name array and selected, hidden and optional flags. The
 * array is cloned on the way in and on the way out, so callers never hold the internal array.
 * printColumns summarises only the optional items of a list.
 */
package pl.valsaro.model;

import java.util.List;

public class CategoryItem {
	
	private boolean selected;
	private String name;
	private String[] columns;
	private boolean hidden;
	private boolean optional;
	
	public CategoryItem() {}
	
	public CategoryItem(String name, String[] columns, boolean selected,
			boolean hidden, boolean optional) {
		this.selected = selected;
		this.name = name;
		this.hidden = hidden;
		this.optional = optional;
		this.columns = columns==null? null: columns.clone();
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isOptional() {
		return optional;
	}
	
	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getColumns() {
		return columns==null? null: columns.clone();
	}

	public void setColumns(String[] columns) {
		this.columns = columns==null? null: columns.clone();
	}
	
	/**
	 * Appends "[name:selected]" for each optional item with no separator, for example
	 * "[Speed:true][Fuel:false]"; a null list gives an empty string.
	 */
	public static String printColumns(List<CategoryItem> columns) {
		StringBuilder sb = new StringBuilder();
		if (columns!=null) {
			for (CategoryItem categoryItem : columns) {
				if (categoryItem.isOptional()) {
					sb.append("[").append(categoryItem.getName()).append(":").append(categoryItem.isSelected()).append("]");
				}
			}
		}
		return sb.toString();
	}
	
}
