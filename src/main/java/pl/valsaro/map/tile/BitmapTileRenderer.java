/*
 * Tile renderer that serves fixed bitmaps from app resources, one per level, all decoded once in
 * the constructor. The level range runs from 1 to the list size minus one. The first bitmap sets
 * the tile size and serves as the loading bitmap. Each render returns a copy of the bitmap for the
 * current view level after a 200 ms sleep.
 */
package pl.valsaro.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.MapType;

public class BitmapTileRenderer extends AbstractTileRenderer {
	public static final String TAG = BitmapTileRenderer.class.getSimpleName();

	private final List<Bitmap> bitmapLevels = new ArrayList<Bitmap>();

	public BitmapTileRenderer(final Context context,
			final List<Integer> bitmapLevelRes) {
		super(1, bitmapLevelRes.size() - 1);
		for (int i = 0; i < bitmapLevelRes.size(); i++) {
			bitmapLevels.add(BitmapFactory.decodeResource(context
					.getResources(), bitmapLevelRes.get(i)));
		}
		setTilesSize(bitmapLevels.get(0).getWidth(), bitmapLevels.get(0)
				.getHeight());
	}

	@Override
	public Bitmap getLoadingBitmap() {
		return bitmapLevels.get(0);
	}

	@Override
	protected TileCache asyncRenderTile(final TileSignature position) {

		try {
			Thread.sleep(200);
		} catch (final InterruptedException e) {
		}
		// The bitmap is chosen by the current view level, not the tile's level. Example: floor 2
		// uses index 2, clamped to the last index.
		int index = getLevelFloor();
		if (index >= bitmapLevels.size())
			index = bitmapLevels.size() - 1;
		// A mutable ARGB_8888 copy is made for each tile, so recycling a cached tile leaves the
		// shared level bitmap usable.
		android.graphics.Bitmap bitmap = bitmapLevels.get(index).copy(
				android.graphics.Bitmap.Config.ARGB_8888, true);

		return new TileCache(position, bitmap);
	}

	@Override
	public void setType(final MapType type) {
	}

}
