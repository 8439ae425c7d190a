/*
 * Holds one validation outcome of a form: either per-field error values, in which case the data is
 * never valid, or a plain validity flag with both errors null.
 */
package cn.qy.wyb.ui.login;

import androidx.annotation.Nullable;

/**
 * Data validation state of the phone + verification code form.
 */
public class LoginForm1State {
    @Nullable
    private Integer usernameError;
    @Nullable
    private Integer passwordError;
    private boolean isDataValid;

    public LoginForm1State(@Nullable Integer usernameError, @Nullable Integer passwordError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        // An error constructor always marks the form invalid, even when both errors passed are
        // null.
        this.isDataValid = false;
    }

    public LoginForm1State(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.isDataValid = isDataValid;
    }

    @Nullable
    public Integer getUsernameError() {
        return usernameError;
    }

    @Nullable
    public Integer getPasswordError() {
        return passwordError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }
}
