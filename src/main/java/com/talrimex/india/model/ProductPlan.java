/*
 * Holds one plan entry as plain strings and converts it to and from a flat JSON object with
 * org.json. getJsonString writes each mapped field under a fixed key, and fromJsonObject reads the
 * same keys back, so text from toString or getJsonString can be passed to fromJsonString to
 * rebuild the plan. Several keys differ from the field names, for example allowBank, benefit_hindi
 * and bestdeals, so both methods must be changed together. portalTransactionId is in neither key
 * list and is lost on such a round trip.
 */
package com.talrimex.india.model;

import org.json.JSONObject;

public class ProductPlan {


	/**
	 * Each of these starts as an empty string, and bestDeals as "no", so a fresh plan serializes
	 * with every one of these keys present. fromJsonObject replaces a missing key with "", so
	 * after parsing bestDeals is "" rather than "no" when the key is absent.
	 */
	String planId="", categoryId="", categoryName = "",
			categoryHindi = "", planAmount="",
			updatedDate="", isDeleted="", hindiBenefit = "",planBenefit="",validity="",
			showValidity="", showDetails="", bestDeals="no", canBuy = "",
			moneyType="", packType = "",allowedPrepaid= "", allowedBank = "";


	public static String EXCLUSIVE = "exclusive";
	public static String SPECIAL = "special";


	/**
	 * Unlike the fields above, this starts as null; org.json drops a key put with a null value, so
	 * getJsonString omits ussed_dial_text until a value is set or parsed.
	 */
	String	ussed_dial_text;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getHindiBenefit() {
		return hindiBenefit;
	}

	public void setHindiBenefit(String hindiBenefit) {
		this.hindiBenefit = hindiBenefit;
	}

	public String getCategoryHindi() {
		return categoryHindi;
	}

	public void setCategoryHindi(String categoryHindi) {
		this.categoryHindi = categoryHindi;
	}

	public String getPlanId() {
		return planId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	public String getPlanAmount() {
		return planAmount;
	}
	public void setPlanAmount(String planAmount) {
		this.planAmount = planAmount;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	public String getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getPlanBenefit() {
		return planBenefit;
	}
	public void setPlanBenefit(String planBenefit) {
		this.planBenefit = planBenefit;
	}
	public String getValidity() {
		return validity;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
	public String getShowValidity() {
		return showValidity;
	}
	public void setShowValidity(String showValidity) {
		this.showValidity = showValidity;
	}
	public String getShowDetails() {
		return showDetails;
	}
	public void setShowDetails(String showDetails) {
		this.showDetails = showDetails;
	}
	public String getBestDeals() {
		return bestDeals;
	}
	public void setBestDeals(String bestDeals) {
		this.bestDeals = bestDeals;
	}
	public String getCanBuy() {
		return canBuy;
	}
	public void setCanBuy(String canBuy) {
		this.canBuy = canBuy;
	}
	public String getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public ProductPlan() {

	}


	public String getCategoryName() {
		return categoryName;
	}


	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}


	public String getAllowedPrepaid() {
		return allowedPrepaid;
	}


	public void setAllowedPrepaid(String allowedPrepaid) {
		this.allowedPrepaid = allowedPrepaid;
	}


	public String getAllowedBank() {
		return allowedBank;
	}


	public void setAllowedBank(String allowedBank) {
		this.allowedBank = allowedBank;
	}


	public String getUssedCode() {
		return ussed_dial_text;
	}


	public void setUssedCode(String ussedCode) {
		this.ussed_dial_text = ussedCode;
	}


	/**
	 * Kept only in memory: neither getJsonString nor fromJsonObject touches it.
	 */
	private String portalTransactionId  = "";

	public String getPortalTransactionId() {
		return portalTransactionId;
	}

	public void setPortalTransactionId(String portalTransactionId) {
		this.portalTransactionId = portalTransactionId;
	}


	/**
	 * Any exception from a put is swallowed, and the object keeps the keys added before it.
	 */
	public String getJsonString() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("plan_id", planId);
			jObject.put("plan_amount", planAmount);
			jObject.put("updated_date", updatedDate);
			jObject.put("is_deleted", isDeleted);
			jObject.put("plan_benefit", planBenefit);
			jObject.put("validity", validity);
			jObject.put("show_validity", showValidity);
			jObject.put("show_details", showDetails);
			jObject.put("bestdeals", bestDeals);
			jObject.put("can_buy", canBuy);
			jObject.put("money_type", moneyType);
			jObject.put("pack_type", packType);

			jObject.put("category_name", categoryName);
			jObject.put("category_hindi", categoryHindi);
			jObject.put("category_id", categoryId);
			jObject.put("allowed_prepaid", allowedPrepaid);
			jObject.put("allowBank", allowedBank);
			jObject.put("benefit_hindi", hindiBenefit);
			jObject.put("ussed_dial_text", ussed_dial_text);


		} catch (Exception e) {

		}

		// An empty object serializes as "{}" (2 characters), which falls under the limit and
		// yields "". Because the string fields are put with non-null values, a normal plan gives a
		// much longer result.
		if (jObject.toString() != null
				&& jObject.toString().trim().length() > 5) {
			return jObject.toString();
		} else {
			return "";
		}
	}


	public boolean  fromJsonString(String jsonString) {

		if (jsonString != null
				&& jsonString.trim().isEmpty()) {

		}

		JSONObject jsonObject = null;
		boolean status = false;
		try {
			// Malformed input makes this throw before fromJsonObject runs, so the catch returns
			// false and every field keeps its previous value.
			jsonObject = new JSONObject(jsonString);
			status = fromJsonObject(jsonObject);
		} catch (Exception ex) {

		}

		return status;

	}
	/**
	 * Overwrites every mapped field. optString gives "" for a missing key and the text form of
	 * other values, so a numeric plan_amount of 49 is stored as "49". A null argument throws on
	 * the first read and returns false with no field changed; otherwise the result is true.
	 */
	public boolean  fromJsonObject(JSONObject jsonObject) {

		boolean status = false;
		try {
			planId = jsonObject.optString("plan_id", "");
			planAmount = jsonObject.optString("plan_amount", "");
			updatedDate = jsonObject.optString("updated_date", "");
			isDeleted= jsonObject.optString("is_deleted", "");
			planBenefit =jsonObject.optString("plan_benefit", "");
			hindiBenefit =jsonObject.optString("benefit_hindi", "");
			validity =jsonObject.optString("validity", "");
			showValidity =jsonObject.optString("show_validity", "");
			showDetails =jsonObject.optString("show_details", "");
			bestDeals =jsonObject.optString("bestdeals", "");
			canBuy =jsonObject.optString("can_buy", "");
			moneyType =jsonObject.optString("money_type", "");
			packType =jsonObject.optString("pack_type", "");

			categoryName = jsonObject.optString("category_name", "");
			categoryHindi = jsonObject.optString("category_hindi", "");
			categoryId = jsonObject.optString("category_id", "");
			allowedPrepaid = jsonObject.optString("allowed_prepaid", "");
			allowedBank = jsonObject.optString("allowBank", "");
			ussed_dial_text = jsonObject.optString("ussed_dial_text", "");

			status = true;
		} catch (Exception ex) {

		}

		return status;

	}

	/**
	 * Printing or concatenating a plan therefore yields its JSON text.
	 */
	@Override
	public String toString() {
		return getJsonString();
	}

}
