/*
 * Carries a view-model outcome as either success data or an error message; whichever constructor
 * is used leaves the other field null.
 */
package cn.qy.wyb.ui;

public class ViewModelResult<T> {
    private T successData;
    private String error;

    public ViewModelResult(String error) {
        this.error = error;
    }

    public ViewModelResult(T successData) {
        this.successData = successData;
    }

    public T getSuccessData() {
        return successData;
    }

    public String getError() {
        return error;
    }
}
