package cn.qy.wyb.data;

import cn.qy.wyb.model.LoggedInUser;

/**
 * Requests authentication through the data source; one instance for the app.
 */
public class LoginRepository {

    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    // private constructor : singleton access
    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            synchronized (LoginRepository.class) {
                if (instance == null) {
                    instance = new LoginRepository(dataSource);
                }
            }
        }
        return instance;
    }

    public Result<LoggedInUser> login(String username, String password) {
        return dataSource.login(username, password);
    }
}
