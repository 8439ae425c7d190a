/*
 * Holds one step of the verification-code countdown: the remaining count, an optional message, and
 * a success flag.
 */
package cn.qy.wyb.ui.login;

class CountState {
    private boolean success;
    private int count;
    private String msg;

    boolean isSuccess() {
        return success;
    }

    Integer getCount() {
        return count;
    }

    String getMsg() {
        return msg;
    }

    /**
     * This constructor always marks failure; the fragment shows msg when the count is -1.
     */
    CountState(int count,  String msg) {
        this.count = count;
        this.msg = msg;
        this.success=false;
    }

    CountState(int count,  boolean success) {
        this.count = count;
        this.msg = null;
        this.success=success;
    }
}
