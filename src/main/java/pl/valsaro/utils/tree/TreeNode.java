/*
 * Holds one value, a back link to its parent and an ordered child list; add appends a new child
 * whose parent is this node.
 */
package pl.valsaro.utils.tree;

import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> {
    private final List<TreeNode<T>> children;
    private final T object;
    private final TreeNode<T> parent;

    public TreeNode(T object, TreeNode<T> parent) {
        this.children = new LinkedList<TreeNode<T>>();
        this.object = object;
        this.parent = parent;
    }

    public TreeNode<T> add(T next) {
        TreeNode<T> child = new TreeNode<T>(next, this);
        children.add(child);
        return child;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    /**
     * Removed children keep their parent link, so getParent from them still reaches this node.
     */
    public void clearChildren() {
        children.clear();
    }

    public T getObject() {
        return object;
    }

    public TreeNode<T> getParent() {
        return parent;
    }
}
