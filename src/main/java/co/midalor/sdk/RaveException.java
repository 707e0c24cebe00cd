package co.midalor.sdk;

/**
 * An error of an SDK call; errors that the server answers carry its error code.
 */
public class RaveException extends Exception {
    private final int errorCode;

    public RaveException(String message) {
        this(message, 0);
    }

    public RaveException(Throwable cause) {
        super(cause);
        errorCode = 0;
    }

    public RaveException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The server's error code, or 0 for an error that did not come from the server.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
