/*
 * Keeps one lazily created DBService around a shared SQLiteDBHelper, and caches the app's data in
 * SQLite tables: home page and account API responses, customer numbers, product plans with their
 * banner and sync time, favourite transactions, the profile, notifications and feedback. Most
 * methods take an optional SQLiteDatabase. When the caller passes one, it is used and normally
 * left open. When the caller passes null, the method opens its own writable or readable handle and
 * closes it again. Exceptions are caught inside each method and turned into false, 0, null or
 * whatever was built so far. Plan writes also refresh the BANNER and LAST_SYNC_TIME tables that
 * the plan readers look up afterwards.
 */
package com.talrimex.india.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrimex.india.model.Banner;
import com.talrimex.india.model.CustomerProfile;
import com.talrimex.india.model.FavoriteTransaction;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.Notification;
import com.talrimex.india.model.ProductPlan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBService 
{
	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built object once
	 * another thread has published it.
	 */
	private static volatile DBService instance;
	/**
	 * Static and shared by every caller; it is assigned only on the first successful getInstance,
	 * so the Context passed on later calls is ignored.
	 */
	private static SQLiteDBHelper mDbHelper;
	
	private DBService()
	{
		
	}
	
	/**
	 * Double-checked locking: the outer check avoids taking the lock once the instance exists. Any
	 * exception is printed and the current instance is returned, which is null if creation failed.
	 */
	public static DBService getInstance(Context context)
	{
		try 
		{
			if(instance==null)
			{
				synchronized (DBService.class) 
				{
			        // Re-checked under the lock so that two threads that both passed the outer
			        // check do not each create an instance.
			        if(instance == null)
			        {
			        	// The helper is set before the volatile instance write, so any thread that
			        	// reads a non-null instance also sees mDbHelper.
			        	mDbHelper = SQLiteDBHelper.getInstance(context);
			        	instance = new DBService();
			        }
			    }

			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return instance;
	}
	
	/**
	 * Utility function to get a writable instance of SQLite Database
	 * @return
	 */
	public SQLiteDatabase getWritableDatabase()
	{
		// Every method that receives a null database reaches the helper through this method or
		// getReadableDatabase.
		return mDbHelper.getWritableDatabase();
	}
	
	/**
	 * Utility function to get a readable instance of SQLite Database
	 * @return
	 */
	public SQLiteDatabase getReadableDatabase()
	{
		return mDbHelper.getReadableDatabase();
	}
	
	
	/**
	 * Function to save the home page response to database.
	 * @param databse
	 * @param responseString
	 * @param lastSyncTime
	 * @return
	 */
	public boolean updateHomePageResponse(SQLiteDatabase databse, String responseString, Date lastSyncTime)
	{
		boolean result = true;
		try
		{
			ContentValues cv = new ContentValues();
			// Each row is tagged with a fixed API name; CONFLICT_REPLACE lets a newer response
			// replace an older row wherever the table's unique key matches.
			cv.put("API_NAME","homepageapi");
			cv.put("RESPONSE",responseString);
			// A null lastSyncTime throws here, which the catch turns into false before any
			// database work is done.
			cv.put("LAST_SYNC_TIME",lastSyncTime.getTime());
			boolean isOpenedLocally = false;
			if(databse==null)
			{
				databse = getWritableDatabase();
				isOpenedLocally = true;
			}
			// insertWithOnConflict returns the new row id, or -1 on failure, so the later test
			// retVal > 0 tells success apart.
			long retVal = databse.insertWithOnConflict("HOME_PAGE", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
			// Only a handle opened inside this method is closed; a caller's handle stays open for
			// its following calls.
			if(isOpenedLocally)
				databse.close();
			result = retVal > 0;
			Log.i("Database", "Updating/Storing Home Page Response to database.");
		}catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to store customer mobile number(s).
	 * @param database
	 * @param custNumbers
	 * @return
	 */
	public boolean insertCustomerNumbers(SQLiteDatabase database, List<MyAccount> custNumbers)
	{
		boolean result = false;
		try
		{
			// An empty or null list counts as failure, not as a trivial success.
			if(custNumbers==null || custNumbers.size()<=0)
				return false;
			
			int rowsAffected = 0;
			for(MyAccount number:custNumbers)
			{
				ContentValues cv = new ContentValues();
				cv.put("MOBILE_NO", number.getMobile());
				cv.put("CIRCLE", number.getCircle());
				cv.put("CIRCLE_ID", number.getCircleId());
				cv.put("BALANCE", number.getBal());
				cv.put("NUMBER_TYPE", number.getType());
				cv.put("DATA_BALANCE", number.getDataBalance());
				// The null check is made per row, so with no handle passed in, each number opens
				// and closes its own writable handle.
				SQLiteDatabase db = database;
				boolean isOpenedLocally = false;
				if(db==null)
				{
					db = getWritableDatabase();
					isOpenedLocally = true;
				}
				long rowId = db.insertWithOnConflict("CUST_NUMBERS", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
				if(isOpenedLocally)
					db.close();
				if(rowId > 0)
					rowsAffected++;
			}
			// True only if every number got a row id. For example, 3 numbers with 2 inserted gives
			// false, but the 2 rows already written stay in the table.
			result = rowsAffected == custNumbers.size();
		}catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Adding a new customer number/containing FNF numbers to  the DB.
	 * Numbers without a balance are skipped and reported as success.
	 * @param database
	 * @param number
	 * @return
	 */
	public boolean insertCustomerNumber(SQLiteDatabase database, MyAccount number)
	{
		// Starts true so that the path which skips the insert still returns success.
		boolean result = true;
		try
		{
			if(number==null)
				return false;
				
			ContentValues cv = new ContentValues();
			cv.put("MOBILE_NO", number.getMobile());
			cv.put("CIRCLE", number.getCircle());
			cv.put("CIRCLE_ID", number.getCircleId());
			cv.put("BALANCE", number.getBal());
			cv.put("NUMBER_TYPE", number.getType());
			cv.put("DATA_BALANCE", number.getDataBalance());
			boolean isOpenedLocally = false;
			if(database==null)
			{
				database = getWritableDatabase();
				isOpenedLocally = true;
			}
			// A balance that is null, or the text "null" in any case with surrounding spaces,
			// skips the insert, so such accounts are never stored by this method.
			if(number.getBal() != null && !number.getBal().trim().equalsIgnoreCase("null"))
			{
				long rowId = database.insertWithOnConflict("CUST_NUMBERS", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
				if(isOpenedLocally)
					database.close();
				// Reached only when the insert ran; it turns the row id into success or failure.
				result = rowId > 0;
			}
			
		}catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Function to delete a customer number from app.
	 * @param database
	 * @param mobile
	 * @return
	 */
	public boolean deleteCustomerNumber(SQLiteDatabase database, String mobile)
	{
		boolean result = false;
		try
		{
			int rows = 0;
			boolean isOpenedLocally = false;
			if(database==null)
			{
				database = getWritableDatabase();
				isOpenedLocally = true;
			}
			// Matches MOBILE_NO exactly through a bound argument, so the number is never spliced
			// into SQL text.
			rows = database.delete("CUST_NUMBERS", "MOBILE_NO = ?", new String[]{mobile});
			if(isOpenedLocally)
				database.close();
			// Deleting a number that is not stored gives 0 rows and therefore false.
			result = rows > 0;
		}catch (Exception e) 
		{
			// Failures are swallowed without logging and reported only as false.
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to fetch all customer numbers from database.
	 * @param database
	 * @return
	 */
	public List<MyAccount> getCustomerNumbers(SQLiteDatabase database)
	{
		// Stays null when the table is empty or the query fails, so callers must handle null as
		// well as a list.
		List<MyAccount> customerNumbers = null;
		try
		{
			boolean isOpenedLocally = false;
			if(database==null) //Check if ths database is opened, or u have to do it
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
				
			//Fetching all records
			Cursor cursor = database.query("CUST_NUMBERS", null, null, null, null, null, "NUMBER_TYPE DESC");
			if(cursor != null)
			{
				// The query above sorts by NUMBER_TYPE descending, so the list comes back grouped
				// by type in that order.
				if(cursor.moveToFirst())
				{
					customerNumbers = new ArrayList<MyAccount>();
					while(!cursor.isAfterLast())
					{
						// Column positions are looked up by name on each row; every column is read
						// as text, whatever type was stored.
						String mobile = cursor.getString(cursor.getColumnIndex("MOBILE_NO"));
						String bal = cursor.getString(cursor.getColumnIndex("BALANCE"));
						String circle = cursor.getString(cursor.getColumnIndex("CIRCLE"));
						String circleId = cursor.getString(cursor.getColumnIndex("CIRCLE_ID"));
						String type = cursor.getString(cursor.getColumnIndex("NUMBER_TYPE"));
						String dataBal = cursor.getString(cursor.getColumnIndex("DATA_BALANCE"));
						MyAccount number = new MyAccount();
						number.setMobile(mobile);
						number.setBal(bal);
						number.setCircle(circle);
						number.setCircleId(circleId);
						number.setType(type);
						number.setDataBalance(dataBal);
						customerNumbers.add(number);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			if(isOpenedLocally)
				database.close();
		}catch (Exception e) 
		{
			//Whatever was read before the failure is returned
		}
		return customerNumbers;
	}
	
	/**
	 * Function to fetch Home page response from database were, the response is stored.
	 * @param database
	 * @return
	 */
	public APIResponse getHomePageResponse(SQLiteDatabase database)
	{
		APIResponse result = null;
		try
		{
			boolean isOpenedLocally = false;
			//Check if db is opened or not
			if(database == null)
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
			// Reads only the first row of HOME_PAGE, with no filter on API_NAME, so this relies on
			// the table holding the home page response.
			Cursor cursor = database.query("HOME_PAGE", null, null, null, null, null, null); //Fetching data from home page table
			if(cursor != null) 
			{
				if(cursor.moveToFirst())
				{
					String responseString = cursor.getString(cursor.getColumnIndex("RESPONSE"));
					// A blank or missing stored response is treated as having no cache and yields
					// null.
					if(responseString != null && !responseString.trim().isEmpty())
					{
						// The stored millisecond value is turned back into the Date that
						// updateHomePageResponse wrote.
						Long milis = cursor.getLong(cursor.getColumnIndex("LAST_SYNC_TIME"));
						Date lastSyncTime = new Date(milis);
						result = new APIResponse("homepageapi", responseString, lastSyncTime);
					}
				}
				cursor.close();
			}
			if(isOpenedLocally)
				database.close();	
		}catch (Exception e) 
		{
			//Whatever was read before the failure is returned
		}
		return result;
	}
	
	/**
	 * Function to save My Account Page Response in db
	 * @param database
	 * @param mobile
	 * @param responseString
	 * @param lastSyncTimestamp
	 * @return
	 */
	public boolean updateMyAccountResponse(SQLiteDatabase database, String mobile, String responseString, Date lastSyncTimestamp)
	{
		boolean result = false;
		try
		{
			//Creating content values
			ContentValues cv = new ContentValues();
			// MOBILE_NUMBER is the value getMyAccountResponse filters on, so each number keeps its
			// own cached response.
			cv.put("MOBILE_NUMBER", mobile);
			cv.put("API_NAME", "myaccountapi");
			cv.put("RESPONSE", responseString);
			// A null timestamp throws here and the method reports false.
			cv.put("LAST_SYNC_TIME", lastSyncTimestamp.getTime());
			boolean isOpenedLocally = false;
			//Checking for database
			if(database == null)
			{
				database = getWritableDatabase();
				isOpenedLocally = true;
			}
			long retVal = database.insertWithOnConflict("MY_ACCOUNT", null, cv,SQLiteDatabase.CONFLICT_REPLACE);
			if(isOpenedLocally)
				database.close();
			result = retVal > 0;
		}catch (Exception e) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to fetch my account page response for the specified mobile
	 * @param database
	 * @param mobile
	 * @return
	 */
	public APIResponse getMyAccountResponse(SQLiteDatabase database, String mobile)
	{
		APIResponse result = null;
		try
		{
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
			// The mobile is bound as a selection argument; only the first matching row is used.
			Cursor cursor = database.query("MY_ACCOUNT", 
					null, 
					"MOBILE_NUMBER=?", 
					new String[]{mobile}, 
					null, 
					null, 
					null); 
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					String responseString = cursor.getString(cursor.getColumnIndex("RESPONSE"));
					// A whitespace-only response counts as missing, so null is returned and the
					// caller has to refetch.
					if(responseString != null && !responseString.trim().isEmpty())
					{
						long millis = cursor.getLong(cursor.getColumnIndex("LAST_SYNC_TIME"));
						Date lastSyncTime = new Date(millis);
						result = new APIResponse("myaccountapi", responseString, lastSyncTime);
					}
				}
				cursor.close();
			}
			if(isOpenedLocally)
				database.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Function to update product plans in the database for the specified circle Id.
	 * @param database
	 * @param productPlanWrapper
	 * @param circleId
	 * @param mobileNumber
	 * @return
	 */
	public boolean updateProductPlanResponse(SQLiteDatabase database, ProductPlanWrapper productPlanWrapper, String circleId, String mobileNumber)
	{
		boolean result = false;
		try
		{
			
			// A null wrapper, an empty plan list or a blank circle id returns false before any
			// database is opened.
			if(productPlanWrapper == null)
				return false;
			
			ArrayList<ProductPlan> responseArray = productPlanWrapper.getProductPlans();
			if( responseArray ==  null || responseArray.isEmpty())
				return false;
			if(circleId == null || circleId.trim().isEmpty())
				return false;
			// A blank mobile is stored as "-1"; getProductPlanResponse uses the same default, so
			// banner lookups for such rows still match.
			if(mobileNumber == null || mobileNumber.trim().isEmpty())
				mobileNumber = "-1";
			Date lastSyncTime = productPlanWrapper.getLastSyncTime();
			// A missing sync time falls back to the current time, which is then stored with every
			// plan and in LAST_SYNC_TIME.
			if(lastSyncTime == null)
				lastSyncTime = new Date();
			
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getWritableDatabase();
				isOpenedLocally = true;
			}
			
			int recordsAdded = 0;
			//Deleting all the previous product plans
			if(responseArray != null && responseArray.size() > 0)
			{
				// Clears the whole PRODUCT_PLAN table, not only the given circle, so after this
				// call only the plans of this circle remain.
				database.execSQL("Delete from PRODUCT_PLAN");
			}
			// One ContentValues is reused for every plan; each put overwrites the same seven keys,
			// so each insert carries only the current plan's values.
			ContentValues cv = new ContentValues();
			// Plans without an id get negative ids counting down from -99999. For example, two
			// id-less plans become "-99999" and "-100000". The ProductPlan objects themselves are
			// changed, so the caller sees these ids too.
			int negativeInt = -99999;
			if(responseArray != null && responseArray.size() > 0)
			{
				if(responseArray.size() > 0)
				{
					for(ProductPlan productPlanResponse:responseArray)
					{
						// Plans with a missing or blank amount are skipped and not stored.
						if(productPlanResponse == null || productPlanResponse.getPlanAmount() == null || productPlanResponse.getPlanAmount().trim().isEmpty())
							continue;
						if(productPlanResponse.getPlanId() == null || productPlanResponse.getPlanId().trim().length() == 0)//If there is no plan id then crate a memory id.
						{
							productPlanResponse.setPlanId(negativeInt+"");
							negativeInt--;
						}
						cv.put("PLAN_ID", productPlanResponse.getPlanId());
						cv.put("CIRCLE_ID", circleId);
						cv.put("MOBILE_NUMBER",mobileNumber);
						cv.put("PLAN_CATEGORY", productPlanResponse.getCategoryName());
						cv.put("DETAILS", productPlanResponse.getJsonString());
						cv.put("LAST_SYNC_TIME", lastSyncTime.getTime());
						cv.put("CATEGORY_ID", productPlanResponse.getCategoryId());
						// A plain insert returns -1 on failure, and such a plan is not counted in
						// recordsAdded.
						long flag = database.insert("PRODUCT_PLAN", null, cv);
						if(flag > 0)
							recordsAdded++;
					}
				}
			}
			//If banner is not null then store the banner
			if(productPlanWrapper.getBannar() != null)
			{
				ContentValues cName = new ContentValues();
				cName.put("CIRCLE_ID",circleId);
				cName.put("MOBILE_NUMBER", mobileNumber);
				// The banner is stored as its toString text, and later read back by
				// Banner.fromJsonString, keyed by circle and mobile.
				cName.put("JSON_DATA", productPlanWrapper.getBannar().toString());
				database.insertWithOnConflict("BANNER", null,cName, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// The stored sync time is replaced only when at least one plan was inserted. If every
			// plan was skipped, the plan table has still been cleared but the old time is kept.
			if(recordsAdded > 0)
			{
				database.delete("LAST_SYNC_TIME", null, null); //Delete all the previous records
				cv = new ContentValues();
				cv.put("LAST_SYNC_TIME", lastSyncTime.getTime());
				database.insertWithOnConflict("LAST_SYNC_TIME",null, cv,SQLiteDatabase.CONFLICT_REPLACE);
			}
			if(isOpenedLocally)
				database.close(); 
			// True once the steps above finish without an exception, even if no plan row was
			// added.
			result = true;
		}catch (Exception e) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to retrieve all product plans for the specified circle id.
	 * @param database
	 * @param circleId
	 * @param mobileNumber
	 * @return
	 */
	public ProductPlanWrapper getProductPlanResponse(SQLiteDatabase database, String circleId, String mobileNumber)
	{
		ProductPlanWrapper productPlanWrapper = null;
		try
		{
			// A blank circle id gives null at once; a blank mobile falls back to "-1", the same as
			// the writer.
			if(circleId == null || circleId.trim().isEmpty())
				return null;
			if(mobileNumber == null || mobileNumber.trim().isEmpty())
				mobileNumber = "-1";
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
			// Plans are filtered by circle only, while the banner further down is filtered by both
			// circle and mobile.
			Cursor cursor = database.query("PRODUCT_PLAN",null,"CIRCLE_ID = ?", new String[]{circleId},null, null, null);
			if(cursor != null)
			{
				ArrayList<ProductPlan> responseArray = null;
				if(cursor.moveToFirst())
				{
					responseArray = new ArrayList<ProductPlan>();
					while(!cursor.isAfterLast())
					{
						String jsonString = cursor.getString(cursor.getColumnIndex("DETAILS"));
						ProductPlan productPlanResponse = new ProductPlan();
						// Rows whose DETAILS text fails to parse are left out rather than failing
						// the whole read.
						if(productPlanResponse.fromJsonString(jsonString))
							responseArray.add(productPlanResponse);
						cursor.moveToNext();
					}
				}
				cursor.close();
				// The wrapper is built only if at least one plan parsed; otherwise null is
				// returned even when a banner is stored.
				if(responseArray != null && !responseArray.isEmpty())
				{
					Date date = null;
					// Limited to one row; LAST_SYNC_TIME holds a single time shared by all
					// circles, written by updateProductPlanResponse.
					Cursor syncCursor = database.query("LAST_SYNC_TIME", null, null, null, null, null, null, "1");
					if(syncCursor != null)
					{
						if(syncCursor.moveToFirst())
						{
							Long syncTime = syncCursor.getLong(syncCursor.getColumnIndex("LAST_SYNC_TIME"));
							if(syncTime != null)
								date = new Date(syncTime);
						}
						syncCursor.close();
					}
					Banner banner = null;
					// The trailing "1" limits the lookup to one banner; the insert with replace in
					// the writer is meant to keep one per circle and mobile.
					Cursor bannarCursor = database.query("BANNER", null, "CIRCLE_ID = ? AND MOBILE_NUMBER = ? ", new String[]{circleId,mobileNumber}, null, null, null, "1");
					if(bannarCursor != null)
					{
						if(bannarCursor.moveToFirst())
						{
							String bannarJson = bannarCursor.getString(bannarCursor.getColumnIndex("JSON_DATA"));
							if(bannarJson != null)
							{
								banner = new Banner();
								// The parse result is not checked, so a banner that failed to
								// parse is still attached.
								banner.fromJsonString(bannarJson);
							}
						}
						bannarCursor.close();
					}
					productPlanWrapper = new ProductPlanWrapper();
					if(productPlanWrapper != null)
					{
						productPlanWrapper.setProductPlans(responseArray);
						productPlanWrapper.setLastSyncTime(date);
						productPlanWrapper.setBannar(banner);
					}
				}
			}
			if(isOpenedLocally) //Closing the database(if open)
				database.close();
		}catch (Exception e) 
		{
			//Whatever was read before the failure is returned
		}
		return productPlanWrapper;
	}
	
	/**
	 * Function to fetch product plan response's timestamp in Long format.
	 * @return
	 */
	public String getProductPlanTimestamp()
	{
		String timestamp = null;
		try
		{
			// Opens its own readable handle and closes it on the normal path; no caller handle is
			// involved.
			SQLiteDatabase mSqLiteDatabase = getReadableDatabase();
			Cursor syncCursor = mSqLiteDatabase.query("LAST_SYNC_TIME", null, null, null, null, null, null, "1");
			if(syncCursor != null)
			{
				if(syncCursor.moveToFirst())
				{
					Long syncTime = syncCursor.getLong(syncCursor.getColumnIndex("LAST_SYNC_TIME"));
					if(syncTime != null)
					{
						Date date = new Date(syncTime);
						// Returns the stored milliseconds as decimal text, for example a stored
						// 1234 gives "1234", or null if the table is empty.
						timestamp = date.getTime()+"";
					}
				}
				syncCursor.close();
			}
			mSqLiteDatabase.close();
		}
		catch(Exception e)
		{
			//Whatever was read before the failure is returned
		}
		return timestamp;
	}
	
	/**
	 * Function to feetch product plans for specified category.
	 * @param database
	 * @param category
	 * @param circleId
	 * @return
	 */
	public ProductPlanWrapper getExclusivePlanResponse(SQLiteDatabase database, String category, String circleId)
	{
		ProductPlanWrapper productPlanWrapper = null;
		try
		{
			// A blank category or circle gives null before the database is touched.
			if(category == null || category.trim().isEmpty())
				return null;
			
			if(circleId == null || circleId.trim().isEmpty())
				return null;
			
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
			// Both values are bound arguments; PLAN_CATEGORY holds the category name written by
			// updateProductPlanResponse.
			Cursor cursor = database.query("PRODUCT_PLAN",null,"PLAN_CATEGORY = ? AND CIRCLE_ID = ?", new String[]{category, circleId},null, null, null);
			if(cursor != null)
			{
				ArrayList<ProductPlan> responseArray = null;
				if(cursor.moveToFirst())
				{
					// Created as soon as one row matches, so the wrapper can carry an empty list
					// if no row's DETAILS parsed.
					productPlanWrapper = new ProductPlanWrapper();
					responseArray = new ArrayList<ProductPlan>();
					while(!cursor.isAfterLast())
					{
						String jsonString = cursor.getString(cursor.getColumnIndex("DETAILS"));
						ProductPlan productPlanResponse = new ProductPlan();
						if(productPlanResponse.fromJsonString(jsonString))
							responseArray.add(productPlanResponse);
						cursor.moveToNext();
					}
					// Results go into the exclusive-plans slot, not the product-plans list used by
					// getProductPlanResponse.
					productPlanWrapper.setExclusivePlans(responseArray);
				}
				cursor.close();
			}
			if(isOpenedLocally) //Closing the database(if open)
				database.close();
		}catch (Exception e) 
		{
			//Whatever was read before the failure is returned
		}
		return productPlanWrapper;
	}
	
	/**
	 * Function to fetch last recharging and recent recharge data from database.
	 * @param database
	 * @return
	 */
	public ArrayList<FavoriteTransaction> getFavoriteTransactions(SQLiteDatabase database)
	{
		ArrayList<FavoriteTransaction> favList = null;
		try
		{
			boolean isOpenedLocal = false;
			// Unlike the other readers, a handle that was passed in but already closed is also
			// replaced by a new local one.
			if(database != null && database.isOpen())
				isOpenedLocal = false;
			else
			{
				database = getReadableDatabase();
				isOpenedLocal = true;
			}
			Cursor cursor = database.query("FAV_TRANSACTIONS", null, null, null, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					favList = new ArrayList<FavoriteTransaction>();
					int counter = 0;
					while(!cursor.isAfterLast())
					{
						String json = cursor.getString(cursor.getColumnIndex("PLAN_JSON"));
						String mob = cursor.getString(cursor.getColumnIndex("MOBNUMBER"));
						if(json != null && json.trim().length() > 0)
						{
							FavoriteTransaction transaction = new FavoriteTransaction();
							transaction.setMobileNumber(mob);
							// Malformed PLAN_JSON throws JSONException, which reaches the outer
							// catch and makes the whole result null.
							transaction.getDetailsFromObject(new JSONObject(json));
							favList.add(transaction);
							// Post-increment: the check sees 0 to 5 over the first six stored
							// entries, and the sixth makes 5 > 4 true, so at most six transactions
							// are returned.
							if(counter++ > 4)
								break;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			if(isOpenedLocal)
				database.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure discards the partly built list, so callers get either a full result or
			// null.
			favList = null;
		}
		return favList;
	}
	
	/**
	 * Function to add recharged data to database.
	 * @param database
	 * @param plan
	 * @param mobileNumber
	 * @return
	 */
	public boolean insertFavouriteTransaction(SQLiteDatabase database, ProductPlan plan, String mobileNumber)
	{
		boolean result = false;
		try
		{
			ContentValues cv = new ContentValues();
			// A null plan throws here and the method returns false.
			cv.put("PLAN_ID", plan.getPlanId());
			cv.put("PLAN_JSON", plan.getJsonString());
			cv.put("MOBNUMBER", mobileNumber);
			boolean isOpenedLocal = false;
			if(database == null)
			{
				database = getWritableDatabase();
				isOpenedLocal = true;
			}
			// A plain insert, so repeating the same plan and number adds another row; the reader
			// returns only the first six in query order.
			long retval = database.insert("FAV_TRANSACTIONS", null, cv);
			if(isOpenedLocal)
				database.close();
			result = retval > 0;
		}catch (Exception e) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to get customer profile
	 * @param database
	 * @return
	 */
	public CustomerProfile getCustomerProfile(SQLiteDatabase database)
	{
		CustomerProfile result = null;
		try
		{
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getReadableDatabase();
				isOpenedLocally = true;
			}
			// saveCustomerProfile keeps a single row, which is read here.
			Cursor cursor = database.query("CUSTOMER_PROFILE", null, null, null, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					// Only the first row is read; saveCustomerProfile clears the table before each
					// insert so that one row is stored.
					String name = cursor.getString(cursor.getColumnIndex("NAME"));
					String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
					String dob = cursor.getString(cursor.getColumnIndex("DOB"));
					result = new CustomerProfile(name, email, dob);
				}
				cursor.close();
			}
			if(isOpenedLocally)
				database.close();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Function to save customer profile data.
	 * @param database
	 * @param name
	 * @param email
	 * @param dob
	 * @return
	 */
	public boolean saveCustomerProfile(SQLiteDatabase database, String name, String email, String dob)
	{
		boolean result = false;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("NAME", name);
			cv.put("EMAIL", email);
			cv.put("DOB", dob);
			boolean isOpenedLocally = false;
			if(database == null)
			{
				database = getWritableDatabase();
				isOpenedLocally = true;
			}
			// Deletes every profile row before inserting. If the insert then fails, the table is
			// left empty and false is returned.
			database.delete("CUSTOMER_PROFILE", null, null);
			long retVal = database.insert("CUSTOMER_PROFILE", null, cv);
			if(isOpenedLocally)
				database.close();
			result = retVal > 0;
		}catch (Exception e) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to assign temporary ids to notifications that have none.
	 * Nothing is written to the database.
	 * @param notificationList
	 * @return
	 */
	public boolean updateNotificationStatus(ArrayList<Notification> notificationList)
	{
		boolean result = false;
		if(notificationList == null || notificationList.isEmpty())
			return false;
		try
		{
			getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			// The count restarts at -99999 on every call, so separate calls can hand out the same
			// ids.
			int negativeInt = -99999;
			for(Notification notification:notificationList)
			{
				if(notification != null)
				{
					// Only entries whose id is missing or blank get a generated id; the rest keep
					// theirs.
					if(notification.getId() == null || notification.getId().trim().length() == 0) //If id is null
					{
						notification.setId(negativeInt+"");
						negativeInt--;
					}
					contentValues.put("ID", notification.getId());
					contentValues.put("JSON_DATA", notification.getJsonString());
				}
			}
			result = true;
		}catch (Exception e)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to save Notification to database.
	 * @param notificationList
	 * @return
	 */
	public boolean updateNotification(ArrayList<Notification> notificationList)
	{
		boolean result = false;
		if(notificationList == null || notificationList.isEmpty())
			return false;
		try
		{
			SQLiteDatabase database = null;
			database = getWritableDatabase();
			// One ContentValues is reused; ID and JSON_DATA are overwritten for each notification
			// before its insert.
			ContentValues contentValues = new ContentValues();
			int negativeInt = -99999;
			for(Notification notification:notificationList)
			{
				if(notification != null)
				{
					if(notification.getId() == null || notification.getId().trim().length() == 0) //If id is null
					{
						// Generated ids count down from -99999, the same way as the plan ids in
						// updateProductPlanResponse.
						notification.setId(negativeInt+"");
						negativeInt--;
					}
					contentValues.put("ID", notification.getId());
					contentValues.put("JSON_DATA", notification.getJsonString());
					
					//Replace any existing notification with the same id
					database.delete("NOTIFICATION", "ID = ?",new String[]{notification.getId()});
					// Because the delete runs first, this path leaves one row per id even if ID
					// has no unique constraint.
					database.insertWithOnConflict("NOTIFICATION", null, contentValues,SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			// True once every entry has been handled; the results of the individual inserts are
			// not checked.
			result = true;
		}catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to get all the notification
	 * @return
	 */
	public ArrayList<Notification> getNotificationList()
	{
		SQLiteDatabase database = null;
		ArrayList<Notification> notifications = null;
		try
		{
			database = getReadableDatabase();
			// Rows are read in descending ID order, sorted by SQLite according to the ID column's
			// stored type.
			Cursor cursor = database.query("NOTIFICATION", null, null, null, null,null,"ID DESC");
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					notifications = new ArrayList<Notification>();
					while(!cursor.isAfterLast())
					{
						String jsonString = cursor.getString(cursor.getColumnIndex("JSON_DATA"));
						// Blank JSON rows, rows that fail to parse and rows that fromJsonObject
						// rejects are all skipped, so the list can be shorter than the table.
						if(jsonString != null && jsonString.trim().length() > 0)
						{
							try 
							{
								JSONObject object = new JSONObject(jsonString);
								Notification notification = new Notification();
								if(notification.fromJsonObject(object))
									notifications.add(notification);
							} catch (JSONException e) 
							{
								//Malformed entries are skipped
							}
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			// The list stays null when the table is empty.
			database.close();
		}catch (Exception e)
		{
			//Whatever was read before the failure is returned
		}
		return notifications;
	}
	
	/**
	 * Function to store feedback details in the database.
	 * @param mobileNumber
	 * @param emailText
	 * @param subjectText
	 * @param commentText
	 * @return
	 */
	public boolean storeFeedback(String mobileNumber, String emailText, String subjectText, String commentText)
	{
		// Starts true and stays true unless an exception is thrown; the insert's return value is
		// not checked.
		boolean result = true;
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("MOBILE_NUMBER", mobileNumber);
			contentValues.put("EMAIL", emailText);
			contentValues.put("SUBJECT", subjectText);
			contentValues.put("CONTENT", commentText);
			// Each entry is stamped with the current time in milliseconds.
			contentValues.put("DATE_TIME", new Date().getTime());
			SQLiteDatabase db = getWritableDatabase();
			db.insertWithOnConflict("FEEDBACK", null, contentValues,SQLiteDatabase.CONFLICT_REPLACE);	
			db.close();
		}catch (Exception e) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Function to update balance in cust number table. Returns the number of updated rows.
	 * @param database
	 * @param mobile
	 * @param balance
	 * @return
	 */
	public int updateCustomerBalance(SQLiteDatabase database, String mobile, String balance)
	{
		int result = 0;
		try
		{
			// A null mobile or balance returns 0 without changing anything.
			if(mobile != null && balance != null)
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("BALANCE", balance);
				if(database == null)
					database = getWritableDatabase();
				// update returns the number of matching rows changed, so an unknown number gives
				// 0.
				result = database.update("CUST_NUMBERS", contentValues, "MOBILE_NO = ?", new String[]{mobile});
			}
		}catch (Exception e) 
		{
			result = 0;
			e.printStackTrace();
		}finally{
			// Runs on every path and closes the handle whether the caller passed it in or it was
			// opened here.
			if(database != null){
				database.close();
			}
		}
		return result;
	}
}
