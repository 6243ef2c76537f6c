/*
 * Exposes a numeric id so TreeManager can look nodes up by it.
 */
package pl.valsaro.utils.tree;

public interface Identable {
    long getId();
}
