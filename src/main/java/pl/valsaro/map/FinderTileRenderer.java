/*
 * Downloads map tiles for the current map type into the shared tile cache, with a shared
 * placeholder bitmap shown while loading. Hybrid tiles are built by downloading a satellite and a
 * hybrid tile for the same square and drawing the hybrid one over the satellite one.
 */
package pl.valsaro.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import pl.valsaro.FinderApplication;
import pl.valsaro.map.tile.AbstractHttpTileRenderer;
import pl.valsaro.map.tile.TileCache;
import pl.valsaro.map.tile.TileSignature;

public class FinderTileRenderer extends AbstractHttpTileRenderer {
	private static final String TAG = FinderTileRenderer.class.getSimpleName();
	private MapType type;
	private final Bitmap loadingBitmap;

	public FinderTileRenderer(Context context) {
		super(3, 18, FinderApplication.Tools.getCommonTilesCache());
		setTilesSize(256, 256);
		loadingBitmap = FinderApplication.Tools.getSharedLoadingBitmap();
	}

	public MapType getType() {
		return type;
	}

	@Override
	public void setType(MapType type) {
		this.type = type;
		// Clears tiles rendered for the previous type so they are not shown under the new one.
		clear();
	}

	@Override
	protected TileCache asyncRenderTile(TileSignature signature) {
		Bitmap bitmap = null;
		if (type == MapType.HYBRID) {
			Bitmap satellite = downloadBitmap(TileUrlBuilder.getTileUrl(signature.getX(), signature.getY(), signature.getLevel(), MapType.SATTELITE));
			Bitmap hybrid = downloadBitmap(TileUrlBuilder.getTileUrl(signature.getX(), signature.getY(), signature.getLevel(), MapType.HYBRID));
			bitmap = combineAndRecycleBitmaps(hybrid, satellite);
		} else {
			bitmap = downloadBitmap(getTileUrl(signature));
		}
		// A failed download yields null and no cache entry.
		if (bitmap == null) {
			return null;
		} else {
			return new TileCache(signature, bitmap);
		}
	}

	@Override
	protected String getTileUrl(TileSignature signature) {
		return TileUrlBuilder.getTileUrl(signature.getX(), signature.getY(), signature.getLevel(), type);

	}

	@Override
	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	private Bitmap combineAndRecycleBitmaps(Bitmap top, Bitmap bottom) {
		// Without the satellite tile there is no result even if the hybrid tile downloaded; the
		// output takes the satellite tile's size, and each source is recycled once drawn.
		if (bottom != null) {
			Bitmap output = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(bottom, 0, 0, null);
			bottom.recycle();
			if (top != null) {
				canvas.drawBitmap(top, 0, 0, null);
				top.recycle();
			}
			return output;
		} else {
			return null;
		}
	}

}
