package pl.valsaro.model;

/**
 * A selectable vehicle row of the vehicle selector. Persisted with flexjson, which needs the
 * no-arg constructor and a getter and setter for each property.
 */
public class LocalVehicle {

    private long id;
    private String name;
    /** The group path, for example "/A/B", or "" at the top level. */
    private String subName;
    private String type;
    private String iconUrl;
    private boolean selected;

    public LocalVehicle() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
