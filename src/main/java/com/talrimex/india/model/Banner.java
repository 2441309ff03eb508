/*
 * Holds banner data and converts it to and from JSON. getJsonString writes the fields under fixed
 * keys, fromJsonString and fromJsonObject read them back, and toString returns the same JSON. The
 * field banner_image is stored under the key "bannername", so the key and field names differ.
 */
package com.talrimex.india.model;

import org.json.JSONObject;

public class Banner
{
	String	banner_image;
	String	action;
	String	offer_text;
	String	recharge_count;
	String banner_hindi;

	public Banner()
	{
		// default
	}

	/**
	 * This constructor leaves banner_hindi null.
	 */
	public Banner(String banner_image, String action, String offer_text,
			String recharge_count)
	{
		this.banner_image = banner_image;
		this.action = action;
		this.offer_text = offer_text;
		this.recharge_count = recharge_count;
	}

	public String getBanner_image() {
		return banner_image;
	}

	public void setBanner_image(String banner_image) {
		this.banner_image = banner_image;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getOffer_text() {
		return offer_text;
	}

	public void setOffer_text(String offer_text) {
		this.offer_text = offer_text;
	}

	public String getRecharge_count() {
		return recharge_count;
	}

	public void setRecharge_count(String recharge_count) {
		this.recharge_count = recharge_count;
	}

	public String getBanner_hindi() {
		return banner_hindi;
	}

	public void setBanner_hindi(String banner_hindi) {
		this.banner_hindi = banner_hindi;
	}

	/**
	 * org.json's put drops a key whose value is null, so a banner with every field null gives
	 * "{}". Any output of five characters or fewer becomes an empty string.
	 */
	public String getJsonString() {
		String jsonStr = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bannername", banner_image);
			jsonObject.put("banner_hindi", banner_hindi);
			jsonObject.put("action", action);
			jsonObject.put("offer_text", offer_text);
			jsonObject.put("recharge_count", recharge_count);
		} catch (Exception e) {
		}

		// whatever was put before a failure is still serialized
		jsonStr = jsonObject.toString();

		if (jsonStr == null || jsonStr.trim().length() <= 5)
			jsonStr = "";

		return jsonStr;
	}

	/**
	 * Input that does not parse as a JSON object, such as a blank string, makes the constructor
	 * throw, so the method returns false and leaves the fields unchanged.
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
	 * A missing key becomes an empty string, so after a read that returns true no field is null. A
	 * null argument throws on the first lookup and returns false.
	 */
	public boolean fromJsonObject(JSONObject jsonObject) {
		boolean result = false;

		try {

			banner_hindi = jsonObject.optString("banner_hindi", "");
			banner_image = jsonObject.optString("bannername", "");
			action = jsonObject.optString("action", "");
			offer_text = jsonObject.optString("offer_text", "");
			recharge_count = jsonObject.optString("recharge_count", "");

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
