/*
 * Pairs one category with its vehicle list as a bean with getters and setters, so PreferencesImpl
 * can serialize a map as a JSON list of pairs and rebuild it.
 */
package pl.valsaro.configuration;

import java.util.List;

import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;

/**
 * Object used to store Category & List<LocalVehicle> in serialized form.
 */
class MapWrapper {
	private Category category;
	private List<LocalVehicle> items;
	
	public Category getCategory() {
		return category;
	}
	
	public List<LocalVehicle> getItems() {
		return items;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	public void setItems(List<LocalVehicle> items) {
		this.items = items;
	}

}
