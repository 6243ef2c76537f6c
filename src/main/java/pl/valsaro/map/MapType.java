/*
 * Map styles for which TileUrlBuilder chooses a tile URL pattern.
 */
package pl.valsaro.map;

public enum MapType {
    SCHEMATIC,
    SATTELITE,
    HYBRID
}
