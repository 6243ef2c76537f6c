package pl.valsaro.model;

/**
 * A section of the vehicle list. Used as a TreeMap key with natural ordering and persisted with
 * flexjson, which needs the no-arg constructor and the setters.
 */
public class Category implements Comparable<Category> {

    private String name;
    private String iconUrl;

    public Category() {
        super();
    }

    public Category(String name, String iconUrl) {
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May be null.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Orders by name, case-sensitive, the same as the comparator in FlatListBuilder. Categories with
     * equal names compare as equal.
     */
    @Override
    public int compareTo(Category another) {
        return name.compareTo(another.name);
    }
}
