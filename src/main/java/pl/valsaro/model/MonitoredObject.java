/*
 * Identifiable record of a monitored item with a name, a type string (see Type), an icon URL and a
 * parent id. Equality and hashing compare all five fields by value.
 */
package pl.valsaro.model;

import pl.valsaro.utils.tree.Identable;

public class MonitoredObject implements Identable {
	private long id;
	private String name;
	private String type;
	private String iconUrl;
	private int parentId;

	/**
	 * String constants for the type field; setType does not restrict the type to these values.
	 */
	public static final class Type {
		public static final String GROUP = "group";
		public static final String VEHICLE = "vehicle";
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		// Only this getter maps null to "". equals, hashCode and toString read the raw field, so
		// objects with a null name and with an empty name are not equal.
		if (this.name == null) {
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		return "MonitoredObject [id=" + id + ", name=" + name + ", type=" + type + ", iconUrl=" + iconUrl + ", parentId=" + parentId + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((iconUrl == null) ? 0 : iconUrl.hashCode());
		// The cast keeps only the low 32 bits of id, which keeps hashes consistent with equals.
		result = prime * result + (int) id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + parentId;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MonitoredObject other = (MonitoredObject) obj;
		if (iconUrl == null) {
			if (other.iconUrl != null)
				return false;
		} else if (!iconUrl.equals(other.iconUrl))
			return false;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parentId != other.parentId)
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}
}
