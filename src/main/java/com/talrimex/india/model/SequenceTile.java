/*
 * Holds the display text for one tile, filled once from a JSON object in the constructor. It keeps
 * English and Hindi variants of a header, subheader, detail and action tag, plus a name, id,
 * action and seq value, all as strings. There is no conversion back to JSON; the setters only let
 * callers replace single values afterwards.
 */
package com.talrimex.india.model;

import org.json.JSONObject;

public class SequenceTile {

	private String titleHindi="";
	private String bodyTextHindi="";
	private String bodySubTextHindi="";
	private String actionTagHindi="";
	
	
	public String getTitleHindi() {
		return titleHindi;
	}
	public void setTitleHindi(String titleHindi) {
		this.titleHindi = titleHindi;
	}
	public String getBodyTextHindi() {
		return bodyTextHindi;
	}
	public void setBodyTextHindi(String bodyTextHindi) {
		this.bodyTextHindi = bodyTextHindi;
	}
	public String getBodySubTextHindi() {
		return bodySubTextHindi;
	}
	public void setBodySubTextHindi(String bodySubTextHindi) {
		this.bodySubTextHindi = bodySubTextHindi;
	}
	public String getActionTagHindi() {
		return actionTagHindi;
	}
	public void setActionTagHindi(String actionTagHindi) {
		this.actionTagHindi = actionTagHindi;
	}
	


	/**
	 * These start as null, but the constructor sets each one, so they are non-null after
	 * construction unless a setter is later given null.
	 */
	private String title;
	private String bodyText;
	private String bodySubText;
	private String tileName;
	private String tileId;
	private String action;
	private String actionTag;
	private String sequence;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBodySubText() {
		return bodySubText;
	}

	public void setBodySubText(String bodySubText) {
		this.bodySubText = bodySubText;
	}

	public String getTileName() {
		return tileName;
	}

	public void setTileName(String tileName) {
		this.tileName = tileName;
	}

	public String getTileId() {
		return tileId;
	}

	public void setTileId(String tileId) {
		this.tileId = tileId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionTag() {
		return actionTag;
	}

	public void setActionTag(String actionTag) {
		this.actionTag = actionTag;
	}
	
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}


	/**
	 * Field names differ from the JSON keys: title reads "header", bodyText reads "subheader" and
	 * bodySubText reads "detail". The Hindi keys are not uniform ("header_hindi" but
	 * "hindi_subheader"). Any missing key gives "", and a null argument throws to the caller since
	 * nothing here catches it.
	 */
	public SequenceTile(JSONObject jsonObject) {
		setTitle(jsonObject.optString("header", ""));
		setBodyText(jsonObject.optString("subheader", ""));
		setBodySubText(jsonObject.optString("detail", ""));
		
		setTitleHindi(jsonObject.optString("header_hindi", ""));
		setBodyTextHindi(jsonObject.optString("hindi_subheader", ""));
		setBodySubTextHindi(jsonObject.optString("hindi_detail", ""));
		
		setTileName(jsonObject.optString("tilename", ""));
		setTileId(jsonObject.optString("id", ""));
		setAction(jsonObject.optString("action", ""));
		setActionTag(jsonObject.optString("actiontag", ""));		
		setActionTagHindi(jsonObject.optString("actiontag_hindi", ""));
		
		// seq stays text; a JSON number 3 becomes "3".
		setSequence(jsonObject.optString("seq", ""));
	}

}
