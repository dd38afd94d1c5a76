// Stand-in for the SDK's GameRoleBean: keeps what is set, in order, and shows it in toString for the log.
package com.deepsea.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRoleBean {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setType(String value) {
        fields.put("type", value);
    }

    public void setRoleid(String value) {
        fields.put("roleid", value);
    }

    public void setRolename(String value) {
        fields.put("rolename", value);
    }

    public void setLevel(String value) {
        fields.put("level", value);
    }

    public void setServer_id(String value) {
        fields.put("server_id", value);
    }

    public void setServer_name(String value) {
        fields.put("server_name", value);
    }

    public void setHasGold(String value) {
        fields.put("hasGold", value);
    }

    public void setVip(String value) {
        fields.put("vip", value);
    }

    public void setRoleCreateTime(String value) {
        fields.put("roleCreateTime", value);
    }

    public void setSword(String value) {
        fields.put("sword", value);
    }

    public void setExt(String value) {
        fields.put("ext", value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
