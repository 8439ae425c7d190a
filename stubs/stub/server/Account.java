// Replacement for the app's backend server: accounts, SMS codes, WeChat identities, coupons and member tiers.
package stub.server;

import com.google.gson.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static stub.server.BackendServer.*;

class Account {

    static void checkMobile(String phone) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw no("请输入正确的手机号");
    }

    static JsonObject sendSms(BackendServer s, String phone) {
        checkMobile(phone);
        s.newSmsCode(phone);
        JsonObject r = new JsonObject();
        r.addProperty("phone", phone);
        return r;
    }

    static JsonObject loginByCode(BackendServer s, String phone, String code) {
        checkMobile(phone);
        s.checkSmsCode(phone, code);
        return loginAnswer(s, s.userFor(phone));
    }

    static JsonObject loginByPassword(BackendServer s, String phone, String pwd) {
        if (!s.seed.get("password_login").getAsBoolean()) throw no("暂不支持密码登录");
        checkMobile(phone);
        JsonObject u = s.users.get(phone);
        if (u == null || empty(pwd) || !pwd.equals(str(u, "password"))) throw no("手机号或密码错误");
        return loginAnswer(s, u);
    }

    private static JsonObject loginAnswer(BackendServer s, JsonObject u) {
        String phone = u.get("phone").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("token", s.issueToken(phone));
        r.addProperty("isWxBinding", identityOf(s, phone) != null ? "1" : "0");
        return r;
    }

    private static JsonObject identityOf(BackendServer s, String phone) {
        for (JsonObject id : s.identities) if (phone.equals(str(id, "phone"))) return id;
        return null;
    }

    private static JsonObject tier(BackendServer s, int id) {
        for (JsonElement e : s.seed.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject userInfo(BackendServer s, JsonObject u, String base) {
        JsonObject tier = tier(s, u.get("member").getAsInt());
        String avatar = str(u, "avatar");
        JsonObject r = new JsonObject();
        r.addProperty("uname", str(u, "nickname"));
        r.addProperty("mobile", str(u, "phone"));
        r.addProperty("avatar", empty(avatar) || avatar.startsWith("http") ? avatar : base + avatar);
        r.addProperty("isMember", tier != null);
        r.addProperty("memberName", tier == null ? "" : str(tier, "title"));
        r.addProperty("memberDiscount", tier == null ? "0" : str(tier, "discount"));
        return r;
    }

    static double discount(BackendServer s, JsonObject u) {
        JsonObject tier = tier(s, u.get("member").getAsInt());
        return tier == null ? 1.0 : Double.parseDouble(str(tier, "discount"));
    }

    static JsonObject wxLogin(BackendServer s, String code) {
        JsonObject id = identityByCode(s, code);
        String phone = str(id, "phone");
        JsonObject r = new JsonObject();
        r.addProperty("isBinding", phone != null ? "1" : "0");
        r.addProperty("token", phone != null ? s.issueToken(phone) : "");
        r.addProperty("unionid", str(id, "unionid"));
        r.addProperty("openid", str(id, "openid"));
        return r;
    }

    private static JsonObject identityByCode(BackendServer s, String code) {
        for (JsonObject id : s.identities) if (code != null && code.equals(str(id, "code"))) return id;
        throw no("微信授权失败");
    }

    static JsonObject bindWx(BackendServer s, JsonObject u, String code) {
        JsonObject id = identityByCode(s, code);
        String phone = u.get("phone").getAsString();
        if (str(id, "phone") != null && !phone.equals(str(id, "phone"))) throw no("该微信已绑定其他手机号");
        if (identityOf(s, phone) != null && identityOf(s, phone) != id) throw no("该手机号已绑定其他微信");
        id.addProperty("phone", phone);
        return new JsonObject();
    }

    static JsonObject bindMobile(BackendServer s, JsonObject p) {
        String phone = str(p, "mobile");
        checkMobile(phone);
        JsonObject id = null;
        for (JsonObject i : s.identities) {
            if (str(i, "unionid") != null && str(i, "unionid").equals(str(p, "unionid"))
                    && str(i, "openid").equals(str(p, "openid"))) id = i;
        }
        if (id == null) throw no("微信信息无效，请重新授权");
        if (str(id, "phone") != null) throw no("该微信已绑定手机号");
        if (identityOf(s, phone) != null) throw no("该手机号已绑定其他微信");
        s.checkSmsCode(phone, str(p, "code"));
        s.userFor(phone);
        id.addProperty("phone", phone);
        JsonObject r = new JsonObject();
        r.addProperty("token", s.issueToken(phone));
        return r;
    }

    /** A coupon's status today: used, expired (past its end date) or unused. */
    static int couponStatus(JsonObject c) {
        if (c.get("used").getAsBoolean()) return COUPON_USED;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return today.compareTo(str(c, "end")) > 0 ? COUPON_EXPIRED : COUPON_UNUSED;
    }

    static JsonArray couponList(BackendServer s, JsonObject u, JsonObject p) {
        int status = intOf(str(p, "status"), "状态");
        int pageNo = empty(str(p, "pageNo")) ? 1 : intOf(str(p, "pageNo"), "页码");
        int size = empty(str(p, "pageSize")) ? 20 : intOf(str(p, "pageSize"), "页大小");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : s.coupons) {
            if (!str(c, "phone").equals(str(u, "phone")) || couponStatus(c) != status) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", c.get("id").getAsInt());
            r.addProperty("couponsPrice", c.get("price").getAsDouble());
            r.addProperty("couponsName", str(c, "name"));
            r.addProperty("typeDesc", str(c, "type_desc"));
            r.addProperty("couponsEndtimeDesc", str(c, "end"));
            r.addProperty("status", status);
            mine.add(r);
        }
        return page(mine, pageNo, size);
    }

    static JsonArray memberList(BackendServer s, JsonObject u, JsonObject p) {
        int pageNo = empty(str(p, "pageNo")) ? 1 : intOf(str(p, "pageNo"), "页码");
        int size = empty(str(p, "pageSize")) ? 10 : intOf(str(p, "pageSize"), "页大小");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("members")) all.add(e.getAsJsonObject().deepCopy());
        return page(all, pageNo, size);
    }

    static JsonObject payMember(BackendServer s, JsonObject u, String memberId) {
        if (empty(memberId)) throw no("请选择会员类型");
        JsonObject tier = tier(s, intOf(memberId, "会员类型"));
        if (tier == null) throw no("会员类型不存在");
        if (u.get("member").getAsInt() == tier.get("id").getAsInt()) throw no("您已是" + str(tier, "title"));
        return s.prepay(u, "member", new ArrayList<Integer>(), tier.get("price").getAsDouble(), tier.get("id").getAsInt());
    }
}
