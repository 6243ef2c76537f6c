/*
 * Builds the URL of one map tile from its column, row, zoom and map type. getTileUrl delegates to
 * getNokiaUrl, which picks a format pattern for the type that a system property can override. It
 * then appends fixed app identifier parameters and fills the server number, zoom, column and row
 * into the pattern's four %d slots.
 */
package pl.valsaro.map;

public final class TileUrlBuilder {

	private static final String SATELLITE_URL = "http://maptp50.map24.com/map24/images?mid=YOUR_MAP24_ID&v=1&syn=1&quadkey=";
	private static final String ROADS_URL = "http://tiles.example/mgi/6.0/quadkey?transparent=true&quadkey=";
	private static final String SCHEMATIC_URL = "http://tiles.example/mgi/6.0/quadkey?language=pl-PL&quadkey=";

    private static String getNokiaUrl(final int x, final int y, final MapType mapType, final int zoom) {
        String urlPattern = System.getProperty("finder.tiles.normal", "http://%d.base.maps.api.here.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png8");
        if (mapType == MapType.SATTELITE) {
            urlPattern = System.getProperty("finder.tiles.satellite", "http://%d.aerial.maps.api.here.com/maptile/2.1/maptile/newest/satellite.day/%d/%d/%d/256/png8");
        } else if (mapType == MapType.HYBRID) {
            urlPattern = System.getProperty("finder.tiles.hybrid", "http://%d.aerial.maps.api.here.com/maptile/2.1/maptile/newest/hybrid.day/%d/%d/%d/256/png8");
        }
        // The query is appended to overriding property patterns as well, not only to the defaults.
        urlPattern += "?app_id=YOUR_APP_ID&app_code=YOUR_APP_CODE";
        // spread tile requests over the four servers by tile parity
        final int uriIndex = x % 2 == 0 ? (y % 2 == 0 ? 1 : 2) : (y % 2 == 0 ? 3 : 4);
        return String.format(urlPattern, uriIndex, zoom, x, y);
    }


	private TileUrlBuilder() {
	}

    public static String getTileUrl(final int x, final int y, final int zoom, final MapType mapType) {
        return getNokiaUrl(x, y, mapType, zoom);
    }

	private static String tileXYToQuadKey(int tileX, int tileY, int levelOfDetail) {
		StringBuilder quadKey = new StringBuilder();
		// Each pass reads one bit of x and y, from the highest level down, giving the digit x bit
		// + 2 × y bit; x = 3, y = 1 at level 2 gives "13".
		for (int i = levelOfDetail; i > 0; i--) {
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((tileX & mask) != 0) {
				digit++;
			}
			if ((tileY & mask) != 0) {
				digit++;
				digit++;
			}
			quadKey.append(digit);
		}
		return quadKey.toString();
	}

}
