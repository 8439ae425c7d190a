package cn.qy.wyb.data;

/**
 * A generic class that holds a successful result with its data.
 */
public class Result<T> {
    // hide the private constructor to limit subclass types (Success)
    private Result() {
    }

    // Success sub-class
    public final static class Success<T> extends Result<T> {
        private T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return this.data;
        }
    }
}
