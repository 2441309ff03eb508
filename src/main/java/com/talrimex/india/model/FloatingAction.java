/*
 * Describes one floating action entry: its name and Hindi name, images, creation date, status,
 * sequence and action. It is filled either from a JSON object by fromJsonObject or field by field
 * through setters. Every value, including id and seq, is kept as a string, so comparing seq as
 * text orders "10" before "9".
 */
package com.talrimex.india.model;

import org.json.JSONObject;

public class FloatingAction {
    /**
     * The fields are package-private, so code in this package can bypass the setters.
     */
    String id;
    String floatingname;
    String floating_hindi;
    String img_name;
    String img_app;
    String created_date;
    String status;
    String seq;
    String action;

    public String getFloating_hindi() {
        return floating_hindi;
    }

    public void setFloating_hindi(String floating_hindi) {
        this.floating_hindi = floating_hindi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFloatingname() {
        return floatingname;
    }

    public void setFloatingname(String floatingname) {
        this.floatingname = floatingname;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public String getImg_app() {
        return img_app;
    }

    public void setImg_app(String img_app) {
        this.img_app = img_app;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * A null argument returns false and leaves the fields as they were. Each key missing from the
     * object becomes an empty string. The Hindi name is read from the key "floatingname_hindi",
     * not from a key matching the field name. The method returns true once all nine fields are
     * assigned.
     */
    public boolean fromJsonObject(JSONObject jsonObject) {
        boolean result = false;

        if (jsonObject != null) {
            try {
                id = jsonObject.optString("id", "");
                floatingname = jsonObject.optString("floatingname", "");
                floating_hindi = jsonObject.optString("floatingname_hindi", "");
                img_name = jsonObject.optString("img_name", "");
                img_app = jsonObject.optString("img_app", "");
                created_date = jsonObject.optString("created_date", "");
                status = jsonObject.optString("status", "");
                seq = jsonObject.optString("seq", "");
                action = jsonObject.optString("action", "");

                result = true;
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

}
