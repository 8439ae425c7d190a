// Replacement for the app's backend server: print points, print orders, charge/paper orders and print tasks.
package stub.server;

import com.google.gson.*;

import java.util.*;

import static stub.server.BackendServer.*;

class Orders {

    // ---- print points ----

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject nearPoints(BackendServer s, JsonObject p) {
        if (empty(str(p, "latitude")) || empty(str(p, "longitude"))) throw no("缺少定位信息");
        double lat = Double.parseDouble(str(p, "latitude")), lon = Double.parseDouble(str(p, "longitude"));
        boolean onlineOnly = "1".equals(str(p, "online"));
        int page = empty(str(p, "curPage")) ? 1 : intOf(str(p, "curPage"), "页码");
        int size = empty(str(p, "pageSize")) ? 20 : intOf(str(p, "pageSize"), "页大小");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("points")) {
            JsonObject pt = e.getAsJsonObject();
            if (onlineOnly && !pt.get("online").getAsBoolean()) continue;
            JsonObject d = device(s, pt);
            double m = meters(lat, lon, pt.get("lat").getAsDouble(), pt.get("lon").getAsDouble());
            d.addProperty("distance", Math.round(m));
            d.addProperty("distance_line", Math.round(m) + "m");
            found.add(d);
        }
        found.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
        JsonObject r = new JsonObject();
        r.add("list", page(found, page, size));
        r.addProperty("total", found.size());
        r.addProperty("curPage", page);
        return r;
    }

    /** A print point as the app's Device model reads it. */
    static JsonObject device(BackendServer s, JsonObject pt) {
        JsonObject names = s.seed.getAsJsonObject("type_names"), prices = s.seed.getAsJsonObject("prices");
        StringBuilder types = new StringBuilder(), codes = new StringBuilder(), desc = new StringBuilder();
        for (JsonElement t : pt.getAsJsonArray("print_types")) {
            String code = t.getAsString();
            types.append(types.length() > 0 ? "、" : "").append(str(names, code));
            codes.append(codes.length() > 0 ? "," : "").append(code);
            desc.append(desc.length() > 0 ? "  " : "").append(str(names, code)).append(':')
                    .append(money(prices.get(code).getAsDouble())).append("元/张");
        }
        boolean online = pt.get("online").getAsBoolean();
        JsonObject d = new JsonObject();
        for (String k : new String[]{"point_id", "name", "address", "machine_code", "phone"}) d.addProperty(k, str(pt, k));
        d.addProperty("lat", str(pt, "lat"));
        d.addProperty("lon", str(pt, "lon"));
        d.addProperty("status", online ? "1" : "0");
        d.addProperty("status_msg", online ? "在线" : "离线");
        d.addProperty("point_type", codes.toString());
        d.addProperty("print_type", types.toString());
        d.addProperty("print_desc", desc.toString());
        return d;
    }

    /** The online point with this machine code; refused when unknown or offline. */
    static JsonObject machine(BackendServer s, String code) {
        for (JsonElement e : s.seed.getAsJsonArray("points")) {
            JsonObject pt = e.getAsJsonObject();
            if (code != null && code.trim().equals(str(pt, "machine_code"))) {
                if (!pt.get("online").getAsBoolean()) throw no("设备已离线");
                return pt;
            }
        }
        throw no("设备不存在");
    }

    static boolean prints(JsonObject point, String type) {
        for (JsonElement t : point.getAsJsonArray("print_types")) if (t.getAsString().equals(type)) return true;
        return false;
    }

    // ---- print orders ----

    static JsonObject create(BackendServer s, JsonObject u, JsonObject p) {
        String phone = str(u, "phone");
        int copies = intOf(str(p, "file_num"), "打印份数");
        if (copies < 1 || copies > 99) throw no("打印份数应在1到99之间");
        String type = str(p, "print_type");
        JsonElement price = type == null ? null : s.seed.getAsJsonObject("prices").get(type);
        if (price == null) throw no("不支持的打印类型");
        Store.File file = s.files.get(str(p, "file_id"));
        if (file == null || !file.owner.equals(phone)) throw no("文件不存在，请重新上传");
        double amount = file.pages * copies * price.getAsDouble();
        String couponId = str(p, "coupons_id");
        JsonObject coupon = null;
        if (!empty(couponId) && !"null".equals(couponId)) {
            for (JsonObject c : s.coupons) {
                if (String.valueOf(c.get("id").getAsInt()).equals(couponId.trim()) && phone.equals(str(c, "phone"))) coupon = c;
            }
            if (coupon == null || Account.couponStatus(coupon) != COUPON_UNUSED) throw no("优惠券不可用");
            amount = Math.max(0, amount - coupon.get("price").getAsDouble());
            coupon.addProperty("used", true);
        }
        amount = round2(amount * Account.discount(s, u));
        int id = s.newId();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("phone", phone);
        o.addProperty("sn", "WYB" + System.currentTimeMillis() + id);
        o.addProperty("price", amount);
        o.addProperty("state", ORDER_NOT_PAY);
        o.addProperty("time", now());
        o.addProperty("file_id", file.id);
        o.addProperty("type", type);
        o.addProperty("copies", copies);
        if (coupon != null) o.addProperty("coupon", coupon.get("id").getAsInt());
        s.orders.put(id, o);
        JsonObject r = new JsonObject();
        r.addProperty("oid", String.valueOf(id));
        r.addProperty("order_price_final", money(amount));
        return r;
    }

    static JsonObject owned(BackendServer s, JsonObject u, int id) {
        JsonObject o = s.orders.get(id);
        if (o == null || !str(o, "phone").equals(str(u, "phone"))) throw no("订单不存在");
        return o;
    }

    static JsonObject orderJson(BackendServer s, JsonObject o, JsonObject machine) {
        Store.File file = s.files.get(str(o, "file_id"));
        JsonObject r = new JsonObject();
        r.addProperty("order_id", str(o, "id"));
        r.addProperty("order_sn", str(o, "sn"));
        r.addProperty("order_price_final", money(o.get("price").getAsDouble()));
        r.addProperty("create_time", str(o, "time"));
        r.addProperty("order_state", str(o, "state"));
        r.addProperty("print_type", str(o, "type"));
        r.addProperty("file_num", o.get("copies").getAsInt());
        r.addProperty("file_info_ext", file.ext);
        r.addProperty("file_url", file.url);
        r.addProperty("file_preview_src_convert", file.url);
        r.addProperty("file_status", file.valid() ? "1" : "0");
        r.addProperty("pay_allow", machine != null && prints(machine, str(o, "type")) ? 1 : 0);
        return r;
    }

    static JsonObject list(BackendServer s, JsonObject u, JsonObject p) {
        String state = str(p, "order_state");
        String code = str(p, "machine_code");
        JsonObject machine = empty(code) ? null : machine(s, code);
        int page = empty(str(p, "curPage")) ? 1 : intOf(str(p, "curPage"), "页码");
        int size = empty(str(p, "pageSize")) ? 20 : intOf(str(p, "pageSize"), "页大小");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : s.orders.values()) {
            if (!str(o, "phone").equals(str(u, "phone"))) continue;
            int st = o.get("state").getAsInt();
            if (empty(state) ? st == ORDER_DELETE : st != intOf(state, "订单状态")) continue;
            mine.add(orderJson(s, o, machine));
        }
        Collections.reverse(mine);
        JsonObject r = new JsonObject();
        r.add("list", page(mine, page, size));
        r.addProperty("total", mine.size());
        r.addProperty("curPage", page);
        return r;
    }

    static JsonArray changeState(BackendServer s, JsonObject u, String oid, String state) {
        JsonObject o = owned(s, u, intOf(oid, "订单号"));
        int from = o.get("state").getAsInt(), to = intOf(state, "订单状态");
        if (to == ORDER_CANCEL && from == ORDER_NOT_PAY) {
            if (o.has("coupon")) {
                for (JsonObject c : s.coupons) if (c.get("id").getAsInt() == o.get("coupon").getAsInt()) c.addProperty("used", false);
            }
        } else if (!(to == ORDER_DELETE && (from == ORDER_CANCEL || from == ORDER_COMPLETE))) {
            throw no("订单当前状态不能修改");
        }
        o.addProperty("state", to);
        return new JsonArray();
    }

    static JsonObject pay(BackendServer s, JsonObject u, String orderIds, String machineCode, String price) {
        JsonObject machine = machine(s, machineCode);
        List<Integer> ids = ids(orderIds);
        double total = 0;
        for (int id : ids) {
            JsonObject o = owned(s, u, id);
            if (o.get("state").getAsInt() != ORDER_NOT_PAY) throw no("订单" + str(o, "sn") + "不是待支付订单");
            if (!s.files.get(str(o, "file_id")).valid()) throw no("订单" + str(o, "sn") + "已经过期");
            if (!prints(machine, str(o, "type"))) throw no("该设备不支持订单" + str(o, "sn") + "的打印类型");
            total += o.get("price").getAsDouble();
        }
        total = round2(total);
        if (!empty(price) && Math.abs(Double.parseDouble(price) - total) > 0.005) throw no("订单金额有误");
        return s.prepay(u, "print", ids, total, 0);
    }

    static JsonArray printTask(BackendServer s, JsonObject u, String orderIds, String machineCode) {
        JsonObject machine = machine(s, machineCode);
        List<Integer> ids = ids(orderIds);
        for (int id : ids) {
            JsonObject o = owned(s, u, id);
            if (o.get("state").getAsInt() != ORDER_PAID) throw no("订单" + str(o, "sn") + "未支付");
            if (!prints(machine, str(o, "type"))) throw no("该设备不支持订单" + str(o, "sn") + "的打印类型");
        }
        JsonArray tasks = new JsonArray();
        for (int id : ids) {
            s.orders.get(id).addProperty("state", ORDER_COMPLETE);
            tasks.add(task(s, id, machineCode));
        }
        return tasks;
    }

    private static JsonObject task(BackendServer s, int oid, String machineCode) {
        JsonObject t = new JsonObject();
        t.addProperty("task_id", String.valueOf(s.newId()));
        t.addProperty("oid", String.valueOf(oid));
        t.addProperty("machine_code", machineCode.trim());
        return t;
    }

    // ---- charge and paper orders ----

    static JsonObject createService(BackendServer s, JsonObject u, String kind) {
        int id = s.newId();
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("phone", str(u, "phone"));
        o.addProperty("price", s.seed.get(kind + "_price").getAsDouble());
        o.addProperty("paid", false);
        o.addProperty("done", false);
        s.serviceOrders.put(id, o);
        JsonObject r = new JsonObject();
        r.addProperty("oid", String.valueOf(id));
        return r;
    }

    private static JsonObject service(BackendServer s, JsonObject u, String kind, String oid) {
        JsonObject o = empty(oid) ? null : s.serviceOrders.get(intOf(oid, "订单号"));
        if (o == null || !kind.equals(str(o, "kind")) || !str(o, "phone").equals(str(u, "phone"))) throw no("订单不存在");
        return o;
    }

    static JsonObject payService(BackendServer s, JsonObject u, String kind, String oid, String machineCode) {
        JsonObject o = service(s, u, kind, oid);
        machine(s, machineCode);
        if (o.get("paid").getAsBoolean()) throw no("订单已支付");
        List<Integer> ids = new ArrayList<>();
        ids.add(intOf(oid, "订单号"));
        return s.prepay(u, kind, ids, o.get("price").getAsDouble(), 0);
    }

    static JsonArray serviceTask(BackendServer s, JsonObject u, String kind, String oid, String machineCode) {
        JsonObject o = service(s, u, kind, oid);
        machine(s, machineCode);
        if (!o.get("paid").getAsBoolean()) throw no("订单未支付");
        if (o.get("done").getAsBoolean()) throw no("订单已完成");
        o.addProperty("done", true);
        JsonArray tasks = new JsonArray();
        tasks.add(task(s, intOf(oid, "订单号"), machineCode));
        return tasks;
    }
}
