/*
 * Mutable bundle of a product plan list, a banner and a last-sync time, filled through setters and
 * read back through getters.
 */
package com.talrimex.india.db;

import com.talrimex.india.model.Banner;
import com.talrimex.india.model.ProductPlan;

import java.util.ArrayList;
import java.util.Date;

public class ProductPlanWrapper
{
	private ArrayList<ProductPlan>	productPlans;
	private Date					lastSyncTime;
	private Banner					bannar;

	public ArrayList<ProductPlan> getProductPlans()
	{
		return productPlans;
	}

	public void setProductPlans(ArrayList<ProductPlan> productPlans)
	{
		this.productPlans = productPlans;
	}

	/**
	 * Exclusive plans and product plans share the single productPlans field, so setting either one
	 * replaces what both getters return.
	 */
	public ArrayList<ProductPlan> getExclusivePlans()
	{
		return productPlans;
	}

	public void setExclusivePlans(ArrayList<ProductPlan> exclusivePlans)
	{
		this.productPlans = exclusivePlans;
	}

	public Date getLastSyncTime()
	{
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime)
	{
		this.lastSyncTime = lastSyncTime;
	}

	public Banner getBannar()
	{
		return bannar;
	}

	public void setBannar(Banner bannar)
	{
		this.bannar = bannar;
	}

}
