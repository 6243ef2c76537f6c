/*
 * Flattens a MonitoredObject tree into category-to-vehicle lists plus an id-to-icon-URL map. build
 * treats each root child as a category and recurses through visitChild, which records each visited
 * node's icon and hands leaves to addFlatListItem with the slash-joined path of groups above them.
 * Both maps are fields that are never cleared, so repeated build calls accumulate.
 */
package pl.valsaro.utils.tree;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.valsaro.model.Category;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.model.MonitoredObject;

/**
 * Transform tree object list into flat object list (two level list)
 */
public class FlatListBuilder {
	private static final String SEPARATOR = "/";
	/**
	 * Top-level vehicles with no children all land in this one category; the category map compares
	 * by name only, so a group also named Ungrupped would share its list.
	 */
	private static final Category UNGRUPPED_ITEMS_GROUP = new Category("Ungrupped", null);

	private final Map<Category, List<LocalVehicle>> map;
	private final Map<Long, String> idUrlMapping;
	private final Comparator<LocalVehicle> vehicleComparator;
	private final Comparator<Category> categoryComparator = new Comparator<Category>() {

		@Override
		public int compare(Category object1, Category object2) {
			return object1.getName().compareTo(object2.getName());
		}
	};

	public FlatListBuilder() {
		map = new TreeMap<Category, List<LocalVehicle>>(categoryComparator);
		idUrlMapping = new TreeMap<Long, String>();
		vehicleComparator = new Comparator<LocalVehicle>() {
			@Override
			public int compare(LocalVehicle object1, LocalVehicle object2) {
				return object1.getName().compareTo(object2.getName());
			}
		};
	}

	public Map<Category, List<LocalVehicle>> build(TreeManager<MonitoredObject> tree) {

		for (TreeNode<MonitoredObject> node : tree.getRoot().getChildren()) {
			// Each root child starts with an empty path, so a vehicle under Fleet then North gets
			// the sub-name "/Fleet/North", while a top-level vehicle gets an empty one.
			visitChild(node, "", isLeaf(node) ? UNGRUPPED_ITEMS_GROUP : new Category(node.getObject().getName(), node
					.getObject().getIconUrl()));
		}
		for (Map.Entry<Category, List<LocalVehicle>> entry : map.entrySet()) {
			Collections.sort(entry.getValue(), vehicleComparator);
		}
		return Collections.unmodifiableMap(map);
	}

	public Map<Long, String> getIdIconMaping() {
		return idUrlMapping;
	}

	/**
	 * A node that is not of type vehicle but has no children is not a leaf, yet has nothing to
	 * recurse into, so it gets an icon entry but no list item.
	 */
	private boolean isLeaf(TreeNode<MonitoredObject> node) {
		return "vehicle".equals(node.getObject().getType())
				&& (node.getChildren() == null || node.getChildren().size() == 0);
	}

	private void visitChild(TreeNode<MonitoredObject> node, String path, Category group) {
		idUrlMapping.put(node.getObject().getId(), getIconUrl(node));
		if (!isLeaf(node)) {
			for (TreeNode<MonitoredObject> child : node.getChildren()) {
				visitChild(child, path + SEPARATOR + node.getObject().getName(), group);
			}
		}

		else {
			addFlatListItem(node, path, group);
		}
	}

	private void addFlatListItem(TreeNode<MonitoredObject> node, String path, Category group) {
		List<LocalVehicle> vehicles;
		if (map.containsKey(group)) {
			vehicles = map.get(group);
		} else {
			vehicles = new LinkedList<LocalVehicle>();
			map.put(group, vehicles);
		}

		MonitoredObject data = node.getObject();
		LocalVehicle listItem = new LocalVehicle();
		listItem.setIconUrl(getIconUrl(node));
		listItem.setId(data.getId());
		listItem.setName(data.getName());
		listItem.setSelected(false);
		listItem.setSubName(path);
		listItem.setType(data.getType());
		vehicles.add(listItem);
	}

	/**
	 * Walks up parents until it finds a non-empty icon URL; the root holds a null object, so the
	 * result is null when no ancestor has one.
	 */
	private String getIconUrl(TreeNode<MonitoredObject> node) {
		if (node != null && node.getObject() != null) {
			if (TextUtils.isEmpty(node.getObject().getIconUrl())) {
				return getIconUrl(node.getParent());
			} else {
				return node.getObject().getIconUrl();
			}
		} else {
			return null;
		}
	}

}
