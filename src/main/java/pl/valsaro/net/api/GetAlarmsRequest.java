/*
 * Builds the body for the server method "GetAlarms": a JSON array of object ids, a date range
 * converted with TimeUtils.getServerFormatDate, and a Top count. Responses are read into
 * GetAlarmsResult.
 */
package pl.valsaro.net.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.valsaro.net.JSONRequest;
import pl.valsaro.utils.TimeUtils;

public class GetAlarmsRequest implements JSONRequest<GetAlarmsResult> {

    private final List<Long> ids;
    private final long dateFrom;
    private final long dateTo;
    private final int top;

    public GetAlarmsRequest(List<Long> ids, long dateFrom, long dateTo, int top) {
        // Stores the caller's list reference itself, so any change made to that list before toJSON
        // shows up in the body.
        this.ids = ids;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.top = top;
    }

    @Override
    public String toJSON() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("Id", new JSONArray(ids));
        ret.put("DateFrom", TimeUtils.getServerFormatDate(dateFrom));
        ret.put("DateTo", TimeUtils.getServerFormatDate(dateTo));
        ret.put("Top", top);
        return ret.toString();
    }

    @Override
    public String getMethodName() {
        return "GetAlarms";
    }
}
