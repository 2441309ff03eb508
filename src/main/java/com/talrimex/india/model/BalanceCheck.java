/*
 * Plain mutable record of one balance or pack entry: type, pack name, pack details, validity,
 * benefit and calls, all kept as strings with no parsing or checks.
 */
package com.talrimex.india.model;

public class BalanceCheck
{
	/**
	 * The fields are package-private, so classes in this package can read or write them without
	 * the accessors.
	 */
	String type;
	String pack;
	String	pack_details;
	String	validity;
	String	benefit;
	String	calls;

	public String getPack_details() {
		return pack_details;
	}

	public void setPack_details(String pack_details) {
		this.pack_details = pack_details;
	}

	public String getType() {
		return type;
	}

	public String getPack() {
		return pack;
	}

	public String getValidity() {
		return validity;
	}

	public String getBenefit() {
		return benefit;
	}

	public String getCalls() {
		return calls;
	}

	public void setCalls(String calls) {
		this.calls = calls;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}
}
