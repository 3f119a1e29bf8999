// Stand-in for the ZC channel SDK's pay request (com.zhengchong.zcgamesdk.model.PayInfo).
package com.zhengchong.zcgamesdk.model;

public class PayInfo {
    private String zone;
    private String zone_id;
    private String role;
    private String order;
    private String order_amount;
    private String product_id;
    private String product_name;
    private String product_quantity;
    private String callback;

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_quantity(String product_quantity) {
        this.product_quantity = product_quantity;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /** How the stand-in records the request. */
    @Override
    public String toString() {
        return "order=" + order + " amount=" + order_amount + " product=" + product_id + "/" + product_name
                + " x" + product_quantity + " zone=" + zone_id + "/" + zone + " role=" + role
                + " callback=" + callback;
    }
}
