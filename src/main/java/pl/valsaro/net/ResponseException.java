package pl.valsaro.net;

/**
 * A failed request, with one of the NetworkErrors codes.
 */
public class ResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * Keeps cause; the message is then cause.toString().
     */
    public ResponseException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ResponseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
