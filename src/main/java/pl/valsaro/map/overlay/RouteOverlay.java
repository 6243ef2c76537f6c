/*
 * Draws a route as a polyline of map-projected nodes and drops intermediate nodes by zoom level.
 * setItems swaps in the node list and asks the container to redraw. onDraw then projects each node
 * to pixels at the current level and keeps the first node, the last node and any node whose
 * distance factor passes the zoom test. It strokes the kept points as consecutive segments with
 * one Paint.
 */
package pl.valsaro.map.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import pl.valsaro.map.GeoPoint;
import pl.valsaro.model.RouteNode;

public class RouteOverlay extends AbstractOverlay {	
	


	private Paint pathPaint;
	private final Path path;
	private final Point itemPosition = new Point();
	

	/**
	 * Starts empty so size() and onDraw work before setItems is called.
	 */
	private List<RouteNode> routeNodes = new ArrayList<RouteNode>();

	public RouteOverlay(){		
		path = new Path();
		pathPaint = new Paint();
		pathPaint.setColor(0xFF0B87C3);
		pathPaint.setStrokeWidth(6F);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		initPath(pathPaint);
	}

	/**
	 * The given Paint is used as is; none of the styling from the no-argument constructor is
	 * applied.
	 */
	public RouteOverlay(Paint pathPaint) {
		path = new Path();
		initPath(pathPaint);
	}
	

	private void initPath(Paint pathPaint) {
		this.pathPaint = pathPaint;
	}

	
	/**
	 * The list is held by reference, not copied. A null argument leaves the route empty.
	 */
	public void setItems(List<RouteNode> routeNodes){
		this.routeNodes = new ArrayList<RouteNode>();
		if(routeNodes != null){
			this.routeNodes = routeNodes;	
		}
		populate();
	}
	
	protected void populate(){
		getContainer().notifyOverlayChanged(this);
	}		
	
	
	@Override	
	public void onDraw(Canvas canvas) {
		path.reset();
		int currentZoom = (int) Math.floor(getContainer().getLevel());	
		List<Float> flattenPoints = new ArrayList<Float>();
		boolean first = true;
		float prex = 0.0f;
		float prey = 0.0f;
		for (int i = 0; i < size(); i++) {
			final RouteNode routeNode = routeNodes.get(i);
			getContainer().getProjection().toPixels(routeNode.getLocation(), itemPosition, getContainer().getLevel());	

			if(i == 0){
				path.moveTo(itemPosition.x, itemPosition.y);
				flattenPoints.add((float) itemPosition.x);
				flattenPoints.add((float) itemPosition.y);
			}else{
				// The floored level is compared with each node's distance factor: at level 12.7
				// (floor 12) a node with factor 13 passes because 12 > 11, while one with factor
				// 14 is skipped unless it is the last node.
				if(currentZoom > routeNode.getDistanceFactor() -2 || i == size() - 1){
					path.lineTo(itemPosition.x, itemPosition.y);
					
					// drawLines takes point pairs, so each new segment starts at the previous end point
					if(!first){
						flattenPoints.add(prex);
						flattenPoints.add(prey);
					}else{
						first =  false;
					}
					flattenPoints.add((float) itemPosition.x);
					flattenPoints.add((float) itemPosition.y);

					prex = itemPosition.x;
					prey = itemPosition.y;
				}	

			}

		}
		// drawLines reads four floats per segment; with a lone node the array holds only two
		// values and no segment is drawn.
		canvas.drawLines(toFlatArray(flattenPoints), pathPaint);
	}
	
	public int size() {
		return routeNodes.size();
	}

	protected static Drawable boundCenter(Drawable item) {
		return null;
	}


	protected static Drawable boundCenterBottom(Drawable item) {
		return null;
	}

	protected int getIndexToDraw(int drawingOrder) {
		return 0;
	}

	public GeoPoint getCenter() {
		return null;
	}
	
	/**
	 * Unboxes the collected Floats, in order, into the primitive array that drawLines needs.
	 */
	private static float[] toFlatArray(List<Float> list){
		final int size = list.size();
        float[] floatArray = new float[size];

        for(int i = 0; i < size; i++){
            floatArray[i] = list.get(i);
        }
        return floatArray;
	}

	public boolean onTouchEvent(float x, float y, int action) {
		return false;
	}

}
