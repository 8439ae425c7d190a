package cn.qy.wyb.http.retrofit;

/**
 * A failed request: the server's failure code and message, or a local code for HTTP, network and
 * parse failures (see ExceptionHandle).
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Reads as its message, as the view models hand e.toString() on to the screen. */
    @Override
    public String toString() {
        return getMessage();
    }
}
