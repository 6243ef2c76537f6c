/*
 * Checked exception for tile rendering failures, optionally wrapping another exception.
 */
package pl.valsaro.map.tile;

public class TileRendererException extends Exception {

    private static final long serialVersionUID = 1L;

    public TileRendererException() {
        super();
    }

    public TileRendererException(Exception e) {
        super(e);
    }
}
