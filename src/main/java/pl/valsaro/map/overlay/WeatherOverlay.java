/*
 * Shows weather widgets for cities around the visible map and fetches them again as the map moves.
 * Visibility changes and map-center callbacks both go through updateWeather. It starts a download
 * only when the overlay is visible and the zoom or scroll position has moved far enough from the
 * last fetch. The downloader then builds a bounding request around that position, replaces any
 * running task, and hands the returned cities to setItems.
 */
package pl.valsaro.map.overlay;

import android.graphics.Point;
import android.util.Log;

import java.util.List;

import org.json.JSONException;

import pl.valsaro.map.FinderMapView;
import pl.valsaro.map.GeoPoint;
import pl.valsaro.map.TiledMapView;
import pl.valsaro.model.Weather;
import pl.valsaro.net.AbstractJSONRequestAsyncTask;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.api.WeatherRequest;
import pl.valsaro.net.api.WeatherResult;
import pl.valsaro.view.WeatherWidget;

public class WeatherOverlay extends AbstractGroupedViewOverlay<WeatherWidget, Weather> implements
        TiledMapView.MapCenterListener {
    private final FinderMapView parent;

    /**
     * Scroll position and floored level of the last fetch; lastCenter starts at (0, 0) and is
     * passed by reference to the downloader.
     */
    private final Point lastCenter = new Point();
    private float lastZoom;
    private static final String TAG = WeatherOverlay.class.getSimpleName();
    private final WeatherDownloader downloader = new WeatherDownloader();

    private class WeatherDownloader {
        private AbstractJSONRequestAsyncTask<WeatherResult> weatherDownloadTask;

        public void downloadWeather(Point center, TiledMapView parent) {

            // Corners are taken one view width and one view height to either side of the scroll
            // position, so the request spans twice the view in each direction.
            GeoPoint topLeft = parent.getProjection().fromPixels(
                    center.x - parent.getWidth(),
                    center.y + parent.getHeight(), parent.getLevel());
            GeoPoint bottomRight = parent.getProjection().fromPixels(
                    center.x + parent.getWidth(), center.y - parent.getHeight(),
                    parent.getLevel());

            WeatherRequest weatherRequest = new WeatherRequest(
                    topLeft.getLongitude1e6(), topLeft.getLatitude1e6(),
                    bottomRight.getLongitude1e6(), bottomRight.getLatitude1e6(),
                    (int) Math.floor(lastZoom));
            
            Log.d(TAG, "center" + center);
            Log.d(TAG, "view.height=" + parent.getHeight());
            Log.d(TAG, "view.width==" + parent.getWidth());
            // A JSONException here only affects the log line; the request is still sent.
            try {
            Log.v(TAG, "downloadWeather, request: " + weatherRequest.toJSON().toString());
            } catch (JSONException e) {
              Log.e(TAG, "downloadWeather", e);
            }
            if(weatherDownloadTask != null){
                weatherDownloadTask.cancel(true);
            }
            Log.v(TAG, "downloadWeather "+topLeft +" "+ bottomRight+", zoom "+lastZoom);
            weatherDownloadTask = new AbstractJSONRequestAsyncTask<WeatherResult>(
                    weatherRequest, WeatherResult.class) {
                @Override
                protected void onResponse(JSONResponse<WeatherResult> response) {
                      List<Weather> cities = response.getResponse().getCities();
                      Log.v(TAG, "onResponse cities count "+ (cities == null ? 0 : cities.size()));
                      setItems(cities);
                }

                @Override
                protected void onError(int code, String message) {
                    Log.e(TAG, "downloadWeather::onError " +code);
                }

            };
            weatherDownloadTask.execute();
        }
    }

    public WeatherOverlay(WeatherWidget view, FinderMapView mapView) {
        super(view);
        // Because lastZoom starts at the current floored level, the first fetch waits for a full
        // zoom step or a scroll of more than one view size away from (0, 0).
        lastZoom = (int) Math.floor(mapView.getLevel());
        parent = mapView;
    }

    @Override
    protected void setupView(WeatherWidget view, Weather item) {
        view.setIcon(item.getIcon());
        view.setCity(item.getCity());
        view.setTemperature(item.getTempMin(), item.getTempMax());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateWeather(parent);
    }

    public void onMapCenterChanged(TiledMapView tiledMapView) {
        updateWeather(tiledMapView);
    }

    private void updateWeather(TiledMapView tiledMapView) {
        int centerCorrectionX = Math.abs(lastCenter.x - tiledMapView.getScrollX());
        int centerCorrectionY = Math.abs(lastCenter.y - tiledMapView.getScrollY());
        float zoomChange = Math.abs(lastZoom - tiledMapView.getLevel());
        // With a 1080 px wide view, moving from scroll x 0 to 1200 triggers a fetch, as does going
        // from level 10.0 to 11.0; level 10.9 does not.
        if (isVisible()
                && (zoomChange >= 1 || centerCorrectionX > tiledMapView.getWidth()
                        || centerCorrectionY > tiledMapView.getHeight())) {
            lastCenter.x = tiledMapView.getScrollX();
            lastCenter.y = tiledMapView.getScrollY();
            // lastZoom is updated before the download because downloadWeather builds its request
            // from it.
            lastZoom = tiledMapView.getLevelFloor();
            downloader.downloadWeather(lastCenter, tiledMapView);
        }
    }

}
