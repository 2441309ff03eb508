/*
 * Immutable holder for one cached API result: the API name, its raw response text and the time it
 * was last synced.
 */
package com.talrimex.india.db;

import java.util.Date;

public class APIResponse
{
	private String	apiName;
	private String	respone;
	private Date	lastSyncTime;

	public APIResponse(String apiName, String respone, Date lastSyncTime)
	{
		this.apiName = apiName;
		this.respone = respone;
		this.lastSyncTime = lastSyncTime;
	}

	public String getApiName()
	{
		return apiName;
	}

	public String getRespone()
	{
		return respone;
	}

	public Date getLastSyncTime()
	{
		return lastSyncTime;
	}

}
