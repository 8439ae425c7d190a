package cn.qy.wyb.model;

/**
 * This class is package-private with a package-private constructor, so only code in
 * cn.qy.wyb.model can create it.
 */
class WxLoginInfo {


    /**
     * isBinding is kept as text, so compare it as a String, not a boolean.
     */
    private String isBinding;

    private String token;

    private String unionid;

    private String openid;

    WxLoginInfo(String token,String isBinding,String unionid,String openid) {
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
