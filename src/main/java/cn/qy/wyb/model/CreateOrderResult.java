package cn.qy.wyb.model;

/**
 * The server's answer to a created order: {"oid": order id}.
 */
public class CreateOrderResult {
    private String oid;

    public String getOid() {
        return oid;
    }
}
