package cn.qy.wyb.data;

import cn.qy.wyb.model.LoggedInUser;

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 * The account itself is checked by the server (LoginViewModel's requests); this turns the
 * logged-in name into a LoggedInUser.
 */
public class LoginDataSource {

    public Result<LoggedInUser> login(String username, String password) {
        return new Result.Success<>(new LoggedInUser(username));
    }
}
