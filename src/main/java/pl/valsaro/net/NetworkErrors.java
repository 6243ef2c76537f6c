/*
 * Result codes for replies: 0 is success, negative codes come from client-side failures, and 1 to
 * 3 are also set from server error text by JSONResponse.
 */
package pl.valsaro.net;

public final class NetworkErrors {

    public final static int OK = 0;
    public final static int UNKNOWN = -10000;
    public final static int CONNECTION_ERROR = -1;
    public static final int WRONG_RESPONSE = -2;
    public static final int WRONG_REQUEST = -3;
    public static final int INVALID_CREDENTIALS = 1;
    public static final int APP_PERMISSION_ERROR = 2;
    public static final int OBJECT_PERMISSION_ERROR = 3;

    private NetworkErrors() {

    }

    /**
     * True for -2, 1, 2 and 3; connection errors, bad requests and UNKNOWN do not force a logout.
     */
    public static boolean errorRequiresLogout(int errorCode) {
        return errorCode == WRONG_RESPONSE || errorCode == INVALID_CREDENTIALS || errorCode == APP_PERMISSION_ERROR
                || errorCode == OBJECT_PERMISSION_ERROR;
    }
}
