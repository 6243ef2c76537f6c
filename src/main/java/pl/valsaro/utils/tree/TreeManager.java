/*
 * Wraps a TreeNode root and keeps id and object indexes in step with every child added through
 * addChild, so nodes added directly via TreeNode.add are not findable by id.
 */
package pl.valsaro.utils.tree;

import java.util.HashMap;
import java.util.Map;

import pl.valsaro.utils.Validator;

/**
 * Generic tree structure with node lookup by id.
 */
public class TreeManager<T extends Identable> {
	private final Map<T, TreeNode<T>> allNodes;
	private final Map<Long, TreeNode<T>> idNodeMapping;

	private final TreeNode<T> root;

	public TreeManager() {
		allNodes = new HashMap<T, TreeNode<T>>();
		idNodeMapping = new HashMap<Long, TreeNode<T>>();
		// The root carries a null object and is not indexed, so getNodeById never returns it.
		root = new TreeNode<T>(null, null);
	}

	public TreeNode<T> addChild(TreeNode<T> parent, T child) {
		Validator.throwIllegalArgumentExceptionIfNull(parent, "parent");
		Validator.throwIllegalArgumentExceptionIfNull(child, "child");
		TreeNode<T> node = parent.add(child);
		allNodes.put(child, node);
		idNodeMapping.put(child.getId(), node);

		return node;
	}

	public TreeNode<T> getNodeById(long id) {
		return idNodeMapping.containsKey(id) ? idNodeMapping.get(id) : null;
	}

	public TreeNode<T> getRoot() {
		return root;
	}

}
