package cn.qy.wyb.ui.login;

/**
 * The answer to binding a phone: {"token": ..}.
 */
public class LoginInfo {
    private String token;

    public String getToken() {
        return token;
    }
}
