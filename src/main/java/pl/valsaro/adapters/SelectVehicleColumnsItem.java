/*
 * Holds the state of one row in the column selection list: the category item it stands for, the
 * name shown to the user, a separate name, and whether the row can be changed and is selected.
 * Every field is a plain property with a getter and a setter and no checks.
 */
package pl.valsaro.adapters;

import pl.valsaro.model.CategoryItem;

public class SelectVehicleColumnsItem  {

    private CategoryItem categoryItem;
    private String shownName;
    private boolean editable;
    private boolean selected;
    private String name;


    public String getShownName() {
        return shownName;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setCategoryItem(CategoryItem categoryItem) {
        this.categoryItem = categoryItem;
    }

    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    public void setShownName(String shownName) {
        this.shownName = shownName;
    }

    public void setName( String value ) {
        this.name = value;
    }

    public String getName() {
        return name;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
