/*
 * Builds a two-level TreeManager from a flat MonitoredObject list: objects counted as groups hang
 * directly under the root, and every other object hangs under the node whose id equals its parent
 * id.
 */
package pl.valsaro.utils.tree;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.valsaro.model.MonitoredObject;

public class MonitoredObjectTreeBuilder {
	private final static String TAG = MonitoredObjectTreeBuilder.class.getCanonicalName();
	// Objects with an id above this value are treated as groups
	private static final long GRUP_PREFIX = 1000000000;

	private final Comparator<MonitoredObject> reverseOrderComparator;

	public MonitoredObjectTreeBuilder() {
		reverseOrderComparator = new Comparator<MonitoredObject>() {
			@Override
			public int compare(MonitoredObject object1, MonitoredObject object2) {
				return (int) (object2.getId() - object1.getId());
			}
		};
	}

	public TreeManager<MonitoredObject> build(List<MonitoredObject> vehicles) {
		TreeManager<MonitoredObject> tree = new TreeManager<MonitoredObject>();
		// Sorts the caller's list in place by descending id, so all groups are in the tree before
		// any member looks up its parent; a member whose parent is a non-group needs that parent
		// to have the higher id to be found.
		reversedSortById(vehicles);
		for (MonitoredObject vehicle : vehicles) {
			if (isGrup(vehicle)) {
				tree.addChild(tree.getRoot(), vehicle);
			} else {
				TreeNode<MonitoredObject> foundNode = tree.getNodeById(vehicle.getParentId());
				if (foundNode != null) {
					tree.addChild(foundNode, vehicle);
				} else {
					Log.w(TAG, "Group tree is not consistent");
				}
			}
		}
		return tree;
	}

	private boolean isGrup(MonitoredObject vehicle) {
		return vehicle.getId() > GRUP_PREFIX;
	}

	private void reversedSortById(List<MonitoredObject> vehicles) {
		Collections.sort(vehicles, reverseOrderComparator);
	}
}
