// Stand-in for the SDK's PayInfo: keeps what is set, in order, and shows it in toString for the log.
package com.deepsea.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayInfo {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setUid(String value) {
        fields.put("uid", value);
    }

    public void setRole_id(String value) {
        fields.put("role_id", value);
    }

    public void setRole_name(String value) {
        fields.put("role_name", value);
    }

    public void setRole_level(String value) {
        fields.put("role_level", value);
    }

    public void setServer_id(String value) {
        fields.put("server_id", value);
    }

    public void setServer_name(String value) {
        fields.put("server_name", value);
    }

    public void setGame_no(String value) {
        fields.put("game_no", value);
    }

    public void setPay_money(String value) {
        fields.put("pay_money", value);
    }

    public void setOrder_desc(String value) {
        fields.put("order_desc", value);
    }

    public void setOrder_name(String value) {
        fields.put("order_name", value);
    }

    public void setProduct_name(String value) {
        fields.put("product_name", value);
    }

    public void setProduct_id(String value) {
        fields.put("product_id", value);
    }

    public void setExt(String value) {
        fields.put("ext", value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
