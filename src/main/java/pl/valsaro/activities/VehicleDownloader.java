/*
 * Fetches current data for a set of vehicle ids from the server on a repeating timer and hands
 * results to one listener. startPeriodicUpdate stores the ids, optionally fetches at once and
 * posts an UPDATE message; each UPDATE fetches and reposts itself after updatePeriod. Each fetch
 * runs as an AbstractJSONRequestAsyncTask whose request asks for every default category column and
 * whose listener calls are skipped once it is cancelled. A static timestamp shared by all
 * instances makes any request open a busy window in which further fetches are refused or deferred.
 * stopPeriodicLocationUpdate must be called when the listener goes away.
 */
package pl.valsaro.activities;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.valsaro.FinderApplication;
import pl.valsaro.model.CategoryItem;
import pl.valsaro.model.Vehicle;
import pl.valsaro.net.AbstractJSONRequestAsyncTask;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.api.Columns;
import pl.valsaro.net.api.GetObjectDataRequest;
import pl.valsaro.net.api.GetObjectDataResult;

public class VehicleDownloader {

    /**
     * Last task started; kept after it finishes and read by isBusy and stopPeriodicLocationUpdate.
     */
    private AbstractJSONRequestAsyncTask<GetObjectDataResult> currentTask;
    /**
     * Static, so the deferral and the 6 s busy window apply across all instances.
     */
    private static long lastUpdate = 0L;

    private static final String TAG = VehicleDownloader.class.getSimpleName();

    private final static class Messages {
        private final static int UPDATE = 0;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the downloader, so
     * ticks, fetches and callbacks run there.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Messages.UPDATE:
                // A tick with no ids only reschedules; the loop runs until
                // stopPeriodicLocationUpdate removes the message.
                if (ids.size() > 0) {
                    downloadVehiclesDetails(ids);
                }
                scheduleUpdate();
                break;
            }
        }
    };

    /**
     * The vehicles are chosen by the caller, the columns to fetch are picked
     * by the downloader.
     */
    private final List<String> columns = new ArrayList<String>();
    private final Set<Long> ids = new HashSet<Long>();

    private VehicleDownloader.VehicleDownloaderListener listener;

    public static interface VehicleDownloaderListener {

        void onVehicleDownloadStarted();

        void onVehicleDownloadError(int errorCode);

        void onVehiclePositionsUpdated(List<Vehicle> vehicles);
    }

    /**
     * Milliseconds between ticks: 60 s unless the seconds constructor sets it, e.g. 10 gives
     * 10000.
     */
    private long updatePeriod = 60 * 1000;

    public VehicleDownloader() {

    }

    public VehicleDownloader(long periodInSeconds) {
        this();
        this.updatePeriod = periodInSeconds * 1000;
    }

    public void setVehicleDownloaderListener(VehicleDownloaderListener listener) {
        this.listener = listener;
    }

    public void startPeriodicUpdate(boolean immediately) {
        startPeriodicUpdate(immediately, FinderApplication.Tools.getCachedObjectStore().getObservedObjectId());
    }

    public void startPeriodicUpdate(boolean immediately, long vehicleId) {
        Set<Long> ids = new HashSet<Long>();
        ids.add(vehicleId);
        startPeriodicUpdate(immediately, ids);
    }

    public void startPeriodicUpdate(boolean immediately, Set<Long> ids) {
        // Clears the running task and pending tick first, so a restart never leaves two timers.
        stopPeriodicLocationUpdate();
        // Both comparisons run before this.ids is overwritten; a change in ids or default columns
        // forces a fetch even when immediately is false.
        boolean idsChanged = !this.ids.equals(ids);
        List<String> columns = new ArrayList<String>();
        updateColumns(columns);
        boolean columnsChanged = !columns.equals(this.columns);
        this.ids.clear();
        this.ids.addAll(ids);
        if (immediately || idsChanged || columnsChanged) {
            // Defers until the 6 s busy window after the last request ends and returns, because
            // that tick schedules the next one.
            if (System.currentTimeMillis() - lastUpdate < 6000) {
                handler.sendMessageDelayed(Message.obtain(handler,
                        Messages.UPDATE), 6000 - (System.currentTimeMillis() - lastUpdate));
                return;
            } else if (this.ids.size() > 0) {
                downloadVehiclesDetails(this.ids);
            }
        }
        scheduleUpdate();
    }

    /**
     * Method to stop both - timer and current task (if any).
     * 
     * It's not foolproof, because there is still a chance for race condition
     * between running task completing, and event triggering callback before it
     * can be cancelled. Application should implement a fail-safe (for example,
     * not processing events after activity referenced by VehicleDownloader
     * finished).
     * 
     */
    public void stopPeriodicLocationUpdate() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        handler.removeMessages(Messages.UPDATE);
    }

    /**
     * True within 6 s of any instance's last request, or while the last task is neither cancelled
     * nor finished.
     */
    public boolean isBusy() {
        return System.currentTimeMillis() - lastUpdate < 6000
                || currentTask != null && !currentTask.isCancelled()
                && currentTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void scheduleUpdate() {
        handler.sendMessageDelayed(Message.obtain(handler, Messages.UPDATE),
                updatePeriod);
    }

    /**
     * One-off fetch that leaves the timer and stored ids alone; it is dropped when busy.
     */
    public void downloadVehiclesDetails(Long vehicleId) {
        Set<Long> ids = new HashSet<Long>();
        ids.add(vehicleId);
        downloadVehiclesDetails(ids);
    }

    private void downloadVehiclesDetails(Set<Long> ids) {
        Log.v(TAG, "downloadVehiclesDetails");

        // Dropped rather than queued; the periodic tick retries later.
        if (isBusy()) {
            Log.e(TAG, "isBusy");
            return;
        }

        // Stamped before the task starts, so even a failed request opens the busy window.
        lastUpdate = System.currentTimeMillis();

        String userId = FinderApplication.Tools.getSessionController().getUserId();
        String authToken = FinderApplication.Tools.getSessionController().getPreferences().getPasswordHash();

        Class<GetObjectDataResult> resultClass = GetObjectDataResult.class;
        final GetObjectDataRequest request = new GetObjectDataRequest(ids);
        currentTask = new AbstractJSONRequestAsyncTask<GetObjectDataResult>(userId, authToken, request, resultClass) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Filled in onPreExecute on the handler's thread, so the request carries the
                // default columns as they are at execution time.
                updateColumns(columns);
                request.getColumns().addAll(columns);
                if (listener != null && !isCancelled()) {
                    listener.onVehicleDownloadStarted();
                }
            }

            @Override
            protected void onResponse(JSONResponse<GetObjectDataResult> response) {
                GetObjectDataResult result = response.getResponse();
                // Each returned vehicle is given the requested column list before the listener
                // sees it.
                for (int i = 0; i < result.getVehiclesCount(); i++) {
                    result.getVehicle(i).updateColumnsNames(
                            request.getColumns());
                }
                Log.v(TAG, "downloadVehicles " + result.getVehiclesCount());
                if (listener != null && !isCancelled()) {
                    listener.onVehiclePositionsUpdated(result.getVehicles());
                }
            }

            @Override
            protected void onError(int error, String message) {
                Log.e(TAG, "onError [code " + error + "]");
                if (listener != null && !isCancelled()) {
                    listener.onVehicleDownloadError(error);
                }
            }
        };
        currentTask.execute();
    }

    /**
     * Clears the list, then adds every column of every default category item regardless of
     * isSelected.
     */
    private void updateColumns(List<String> columns) {
        columns.clear();
        List<CategoryItem> defaultColumns = new LinkedList<CategoryItem>(
                Columns.Vehicle.getDefaultColumns());
        for (CategoryItem ci : defaultColumns) {
            columns.addAll(Arrays.asList(ci.getColumns()));
        }
    }
}
