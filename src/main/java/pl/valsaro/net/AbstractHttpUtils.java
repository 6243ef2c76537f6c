/*
 * Transport contract used by the request tasks, plus the checksum: guid, user id and password hash
 * concatenated in that order and passed to MD5.get.
 */
package pl.valsaro.net;

import pl.valsaro.utils.MD5;

public abstract class AbstractHttpUtils {

    public abstract void cancel();

    public abstract <T extends JSONDeserializable> JSONResponse<T> executeRequest(JSONRequest<T> request,
            Class<T> responseClazz) throws ResponseException;

    public String getChecksum(String guid, String userId, String passwordHash) {
        return MD5.get(guid + userId + passwordHash);
    }

}
