/*
 * Holds one notification and converts it to and from JSON. getJsonString writes each field under
 * its JSON key, fromJsonString parses a string and passes the object to fromJsonObject, and
 * toString returns the same JSON. Field names differ from the keys, for example status is stored
 * as "read_status" and hindiTC as "term_cond_hindi", so both methods must be changed together when
 * a field is added. Only amount is numeric; every other value is a string.
 */
package com.talrimex.india.model;

import org.json.JSONObject;

public class Notification {
    String id;
    String text;
    String textHindi;
    String titleHindi;
    String status;
    String type;
    /**
     * Boxed so it can be null before any read. After fromJsonObject succeeds it is never null,
     * because an absent or non-numeric recharge_amount yields 0.0.
     */
    Double amount;
    String title;
    String redirect;
    String term_cond;
    String hindiTC;
    String category_name;
    String plan_category;

    public String getHindiTC() {

        return hindiTC;
    }

    public void setHindiTC(String hindiTC) {
        this.hindiTC = hindiTC;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getPlan_category() {
        return plan_category;
    }

    public void setPlan_category(String plan_category) {
        this.plan_category = plan_category;
    }

    public String getTextHindi() {
        return textHindi;
    }

    public void setTextHindi(String textHindi) {
        this.textHindi = textHindi;
    }

    public String getTitleHindi() {
        return titleHindi;
    }

    public void setTitleHindi(String titleHindi) {
        this.titleHindi = titleHindi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTerm_cond() {
        return term_cond;
    }

    public void setTerm_cond(String term_cond) {
        this.term_cond = term_cond;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    /**
     * org.json's put removes a key when given null, so null fields are left out. An all-null
     * notification serializes as "{}", which at five characters or fewer comes back as an empty
     * string. An amount of NaN or infinity makes put throw, so plan_category and category_name,
     * written after it, are missing from the output.
     */
    public String getJsonString() {
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("notification_id", id);
            jsonObject.put("notification_text", text);
            jsonObject.put("title", title);
            jsonObject.put("notification_text_hindi", textHindi);
            jsonObject.put("title_hindi", titleHindi);
            jsonObject.put("term_cond_hindi", hindiTC);
            jsonObject.put("term_cond", term_cond);
            jsonObject.put("redirect", redirect);
            jsonObject.put("read_status", status);
            jsonObject.put("notification_type", type);
            jsonObject.put("recharge_amount", amount);
            jsonObject.put("plan_category", plan_category);
            jsonObject.put("category_name", category_name);
        } catch (Exception e) {
        }

        // whatever was put before a failure is still serialized
        jsonStr = jsonObject.toString();

        if (jsonStr == null || jsonStr.trim().length() <= 5)
            jsonStr = "";

        return jsonStr;
    }

    /**
     * Blank or unparsable input throws inside the JSONObject constructor and is reported as false,
     * with no field changed.
     */
    public boolean fromJsonString(String jsonStr) {
        boolean result = false;

        if (jsonStr == null || jsonStr.trim().isEmpty()) {

        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            result = fromJsonObject(jsonObject);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Each absent string key becomes an empty string, so a read that returns true leaves no string
     * field null. A null argument throws on the first lookup and returns false with nothing
     * changed.
     */
    public boolean fromJsonObject(JSONObject jsonObject) {
        boolean result = false;
        try {
            id = jsonObject.optString("notification_id", "");
            text = jsonObject.optString("notification_text", "");
            title = jsonObject.optString("title", "");
            textHindi = jsonObject.optString("notification_text_hindi", "");
            titleHindi = jsonObject.optString("title_hindi", "");
            hindiTC = jsonObject.optString("term_cond_hindi", "");
            term_cond = jsonObject.optString("term_cond", "");
            redirect = jsonObject.optString("redirect", "");
            status = jsonObject.optString("read_status", "");
            type = jsonObject.optString("notification_type", "");
            amount = jsonObject.optDouble("recharge_amount",0);
            plan_category = jsonObject.optString("plan_category", "");
            category_name = jsonObject.optString("category_name", "");

            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
