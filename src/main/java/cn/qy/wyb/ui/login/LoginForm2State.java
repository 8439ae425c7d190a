package cn.qy.wyb.ui.login;

import androidx.annotation.Nullable;

/**
 * Data validation state of the phone + password form; the same fields as LoginForm1State.
 */
public class LoginForm2State extends LoginForm1State {

    public LoginForm2State(@Nullable Integer usernameError, @Nullable Integer passwordError) {
        super(usernameError, passwordError);
    }

    public LoginForm2State(boolean isDataValid) {
        super(isDataValid);
    }
}
