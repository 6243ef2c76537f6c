/*
 * Non-modal request task that only switches the bound activity's view state: success calls
 * showDefault without passing the payload, and errors call showError with the code, discarding the
 * message.
 */
package pl.valsaro.net;

import pl.valsaro.activities.OnLineDataDemendable;

public class TaskWithRelatedActivity<T extends JSONDeserializable> extends AbstractJSONRequestAsyncTask<T> {

    private final OnLineDataDemendable parentActivity;

    public TaskWithRelatedActivity(String userId, String passwordHash, JSONRequest<T> request, Class<T> responseClass, OnLineDataDemendable parentActivity) {
        super(userId, passwordHash, request, responseClass);
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onResponse(JSONResponse<T> response) {
        parentActivity.showDefault();
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        parentActivity.showError(errorCode);
    }



}
