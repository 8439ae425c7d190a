package cn.qy.wyb.http.retrofit;

/**
 * The server's answer: {"code":..,"message":..,"result":..}. code SUCCESS_CODE means success.
 */
public class ApiResponseBody<T> {
    public static final int SUCCESS_CODE = 200;

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
