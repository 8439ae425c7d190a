/*
 * Holds what a Wx login answer yields: a token, a binding flag kept as a string, and the unionid
 * and openid. LoginViewModel.wxLogin builds it from the response JSON through GsonUtil and posts
 * it in wxLoginResult, and its getters and setters give plain access to the four values.
 */
package cn.qy.wyb.ui.login;

class WxLoginInfo {
    private String isBinding;
    private String token;
    private String unionid;
    private String openid;

    WxLoginInfo(String token, String isBinding, String unionid, String openid) {
        this.isBinding = isBinding;
        this.token = token;
        this.unionid = unionid;
        this.openid = openid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getIsBinding() {
        return isBinding;
    }

    public void setIsBinding(String isBinding) {
        this.isBinding = isBinding;
    }

    public String getToken() {
        return token;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }
}
