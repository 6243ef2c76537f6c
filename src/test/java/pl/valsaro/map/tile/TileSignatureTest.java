/*
 * Checks that tile signatures act as hash keys made of x, y, level and map type, and how a tile's
 * ancestor at a lower level is computed.
 */
package pl.valsaro.map.tile;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class TileSignatureTest {

    @Test
    public void tilesAreKeyedByPositionLevelAndMapType() {
        // A HashSet finds the signature again only if equals and hashCode both use the same
        // fields.
        Set<TileSignature> keys = new HashSet<>();
        keys.add(TileSignature.obtain(5, 6, 7, 0));
        assertEquals(true, keys.contains(TileSignature.obtain(5, 6, 7, 0)));
        // a tile of another map type (loaded before a type switch) is another key
        assertNotEquals(TileSignature.obtain(5, 6, 7, 0), TileSignature.obtain(5, 6, 7, 1));
        assertNotEquals(TileSignature.obtain(5, 6, 7, 0), TileSignature.obtain(5, 6, 8, 0));
        assertNotEquals(TileSignature.obtain(5, 6, 7, 0), TileSignature.obtain(6, 5, 7, 0));
    }

    @Test
    public void theAncestorIsTheTileCoveringThisOneLevelsUp() {
        // Going one level up halves x and y, rounding down, and keeps the map type: from 13, 6 at
        // level 5 to 6, 3 at level 4, and to 3, 1 at level 3.
        TileSignature tile = TileSignature.obtain(13, 6, 5, 2);
        assertEquals(TileSignature.obtain(6, 3, 4, 2), tile.getAncestorSignature(4));
        assertEquals(TileSignature.obtain(3, 1, 3, 2), tile.getAncestorSignature(3));
        // Asking for the tile's own level gives an equal signature.
        assertEquals(tile, tile.getAncestorSignature(5));
    }
}
