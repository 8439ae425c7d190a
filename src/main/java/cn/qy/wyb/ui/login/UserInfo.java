package cn.qy.wyb.ui.login;

/**
 * The logged-in user as the server sends it. memberDiscount is numeric text such as "0.85"
 * ("0" without a discount).
 */
public class UserInfo {
    private String uname;
    private String avatar;
    private boolean isMember;
    private String memberName;
    private String memberDiscount;

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isMember() {
        return isMember;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberDiscount() {
        return memberDiscount;
    }
}
