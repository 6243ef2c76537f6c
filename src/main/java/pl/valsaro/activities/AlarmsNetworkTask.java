/*
 * Loads alarms for one vehicle or for every observed vehicle and hands them to the alarms screen
 * and its list adapter. getAlarms first shows loading, then builds a request task whose background
 * step sorts the alarms newest first. Its response step fills in vehicle names from the cached
 * store, stores the list in the alarms field and pushes it through updateAlarms. When there are no
 * ids to ask about, no request is sent: an empty list is pushed and the default view is shown.
 */
package pl.valsaro.activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import pl.valsaro.FinderApplication;
import pl.valsaro.adapters.AlarmsListAdapter;
import pl.valsaro.model.Alarm;
import pl.valsaro.model.LocalVehicle;
import pl.valsaro.net.JSONResponse;
import pl.valsaro.net.TaskWithRelatedActivity;
import pl.valsaro.net.api.GetAlarmsRequest;
import pl.valsaro.net.api.GetAlarmsResult;
import pl.valsaro.tools.CachedObjectStore;

public class AlarmsNetworkTask {

	private final AlarmsActivity hostAlarmActivity;
	private final CachedObjectStore cachedObjectStore;
	private final AlarmsListAdapter listAdapter;
	private List<Alarm> alarms;
	/**
	 * Passed as the last argument of every GetAlarmsRequest built here.
	 */
	private static final int TOP_ALARMS = 50;

	// newest alarms first
	private final Comparator<Alarm> alarmComparator = new Comparator<Alarm>() {
		public int compare(Alarm lhs, Alarm rhs) {
			// Arguments are swapped to reverse the order: for timestamps 100 and 200,
			// compare(alarm100, alarm200) returns Long.compare(200, 100) = 1, so the 200 alarm
			// sorts first.
			return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
		}
	};

	public AlarmsNetworkTask(AlarmsActivity hostAlarmActivity,
                             CachedObjectStore cachedObjectStore, AlarmsListAdapter listAdapter) {
		this.hostAlarmActivity = hostAlarmActivity;
		this.cachedObjectStore = cachedObjectStore;
		this.listAdapter = listAdapter;
	}

	/**
	 * An objectId of -1 means every observed vehicle; timeFromFiltered goes into the request
	 * together with the current time taken at the moment of the call.
	 */
	public void getAlarms(long objectId, long timeFromFiltered) {
		hostAlarmActivity.showLoading();
		final String accountId = FinderApplication.Tools.getSessionController()
				.getUserId();
		final String passwordHash = FinderApplication.Tools
				.getSessionController().getPreferences().getPasswordHash();
		List<Long> ids = new LinkedList<Long>();
		if (objectId == -1) {
			// The observed ids come from the application-wide store, not from the store passed to
			// the constructor.
			ids.addAll(FinderApplication.Tools.getCachedObjectStore()
					.getObservedObjectId());
		} else {
			ids.add(objectId);
		}
		TaskWithRelatedActivity<GetAlarmsResult> task = new TaskWithRelatedActivity<GetAlarmsResult>(
				accountId, passwordHash, new GetAlarmsRequest(ids,
						timeFromFiltered, System.currentTimeMillis(),
						TOP_ALARMS), GetAlarmsResult.class, hostAlarmActivity) {

			@Override
			protected void onResponse(JSONResponse<GetAlarmsResult> response) {
				// The list was already sorted by prepareResponseInBackGround, and it replaces any
				// earlier list.
				alarms = response.getResponse().getAlarms();
				for (Alarm a : alarms) {
					// Looks up each alarm's getId() in the injected store; alarms with no match
					// keep whatever vehicle name they already had.
					LocalVehicle localObserved = cachedObjectStore
							.getFlatItemById(a.getId());
					if (localObserved != null) {
						a.setVehicleName(localObserved.getName());
					}
				}
				// The UI is updated before the parent's response handling runs.
				updateAlarms();
				super.onResponse(response);
			}

			@Override
			protected JSONResponse<GetAlarmsResult> prepareResponseInBackGround(
					JSONResponse<GetAlarmsResult> response) {
				// Sorts in place off the UI thread, so onResponse receives the list already
				// ordered by the comparator.
				Collections.sort(response.getResponse().getAlarms(),
						alarmComparator);
				return response;
			}

			@Override
			protected void onError(int error, String errorMessage) {
				super.onError(error, errorMessage);
			}
		};

		// The task is always built, but it runs only when there is at least one id; otherwise
		// showDefault replaces the loading state shown at the start.
		if (ids.size() == 0) {
			this.alarms = new ArrayList<Alarm>();
			updateAlarms();
			hostAlarmActivity.showDefault();
		} else {
			hostAlarmActivity.execute(task);
		}

	}

	private void updateAlarms() {
		// The same list instance goes to both the activity and the adapter.
		hostAlarmActivity.setAlarms(alarms);
		listAdapter.updateItems(alarms);
	}
}
