/*
 * Opens the app's local SQLite database through one shared helper instance and creates its cache
 * tables for home page and account responses, customer numbers, product plans, favourites,
 * profile, banners, notifications and feedback. onCreate runs each CREATE TABLE IF NOT EXISTS
 * statement in turn. onUpgrade drops tables and then calls onCreate, so a version change discards
 * the cached rows rather than migrating them.
 */
package com.talrimex.india.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper
{
	public static final String	DATABASE_NAME		= "telenor.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * database, which empties the dropped tables.
	 */
	public static final int		DATABASE_VERSION	= 10;
	/**
	 * volatile so that a thread seeing a non-null value in the unlocked check also sees a fully
	 * constructed helper.
	 */
	private static volatile SQLiteDBHelper mSQLiteDBHelper;

	/**
	 * HOME_PAGE keeps one row per API name, with columns matching the fields of APIResponse.
	 */
	private static final String	CT_HOME_PAGE		= "CREATE TABLE IF NOT EXISTS HOME_PAGE ( API_NAME TEXT PRIMARY KEY, RESPONSE TEXT, LAST_SYNC_TIME LONG )";
	private static final String	CT_NUMBERS			= "CREATE TABLE IF NOT EXISTS CUST_NUMBERS ( MOBILE_NO TEXT PRIMARY KEY, CIRCLE TEXT, CIRCLE_ID TEXT, BALANCE TEXT, NUMBER_TYPE TEXT, DATA_BALANCE TEXT )";
	private static final String	CT_MY_ACCOUNT		= "CREATE TABLE IF NOT EXISTS MY_ACCOUNT ( MOBILE_NUMBER TEXT PRIMARY KEY, API_NAME TEXT, RESPONSE TEXT, LAST_SYNC_TIME LONG )";
	/**
	 * PLAN_ID has no unique constraint and rows are keyed by an autoincrement id, so the same plan
	 * can appear in several rows.
	 */
	private static final String	CT_PRODUCT_PLAN		= "CREATE TABLE IF NOT EXISTS PRODUCT_PLAN (ID INTEGER PRIMARY KEY AUTOINCREMENT, PLAN_ID TEXT NOT NULL, CIRCLE_ID TEXT, MOBILE_NUMBER TEXT, PLAN_CATEGORY TEXT, DETAILS TEXT, CATEGORY_ID TEXT, LAST_SYNC_TIME LONG )";
	private static final String	CT_FAVOURITE_TRANSACTION		= "CREATE TABLE IF NOT EXISTS FAVOURITE_TRANSACTION (ID INTEGER PRIMARY KEY AUTOINCREMENT, DETAILS TEXT, NUMBER TEXT, CREATE_TIME LONG ) ";
	private static final String	CT_LAST_SYNC_TIME	= "CREATE TABLE IF NOT EXISTS LAST_SYNC_TIME ( LAST_SYNC_TIME LONG )";
	private static final String	CT_FAV_TRANSACTION	= "CREATE TABLE IF NOT EXISTS FAV_TRANSACTIONS ( PLAN_ID TEXT PRIMARY KEY, PLAN_JSON TEXT, MOBNUMBER TEXT )";
	private static final String	CT_PROFILE			= "CREATE TABLE IF NOT EXISTS CUSTOMER_PROFILE ( NAME TEXT, EMAIL TEXT, DOB TEXT )";
	/**
	 * The composite key allows at most one banner JSON per circle and mobile number pair.
	 */
	private static final String CT_BANNER			= "CREATE TABLE IF NOT EXISTS BANNER ( JSON_DATA TEXT, CIRCLE_ID TEXT, MOBILE_NUMBER TEXT, PRIMARY KEY (CIRCLE_ID, MOBILE_NUMBER))";
	private static final String CT_NOTIFICATION		= "CREATE TABLE IF NOT EXISTS NOTIFICATION ( ID INTEGER PRIMARY KEY, JSON_DATA TEXT)";
	private static final String CT_FEEDBACK			= "CREATE TABLE IF NOT EXISTS FEEDBACK ( MOBILE_NUMBER TEXT, EMAIL TEXT, SUBJECT TEXT, CONTENT TEXT, DATE_TIME LONG)";

	private static final String	DT_HOME_PAGE		= "DROP TABLE IF EXISTS HOME_PAGE";
	private static final String	DT_NUMBERS			= "DROP TABLE IF EXISTS CUST_NUMBERS";
	private static final String DT_MY_ACCOUNT			= "DROP TABLE IF EXISTS MY_ACCOUNT";
	private static final String DT_PRODUCT_PLAN 	= "DROP TABLE IF EXISTS PRODUCT_PLAN";
	private static final String DT_FAVOURITE_TRANSACTION = "DROP TABLE IF EXISTS FAVOURITE_TRANSACTION";
	private static final String	DT_LAST_SYNC_TIME	= "DROP TABLE IF EXISTS LAST_SYNC_TIME";
	private static final String	DT_FAV_TRANSACTION	= "DROP TABLE IF EXISTS FAV_TRANSACTIONS";
	private static final String	DT_PROFILE			= "DROP TABLE IF EXISTS PROFILE";
	private static final String DT_BANNER 			= "DROP TABLE IF EXISTS BANNER";
	private static final String DT_NOTIFICATION		= "DROP TABLE IF EXISTS NOTIFICATION";
	private static final String DT_FEEDBACK			= "DROP TABLE IF EXISTS FEEDBACK";

	private SQLiteDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Uses double-checked locking. The first check skips the lock once the helper exists, and the
	 * second, inside the lock, stops two threads that both saw null from each building a helper.
	 * An exception is only printed, and the current field, possibly still null, is returned.
	 */
	public static SQLiteDBHelper getInstance(Context context)
	{
		try
		{
			if (mSQLiteDBHelper == null)
			{
				synchronized (SQLiteDBHelper.class)
				{
					if (mSQLiteDBHelper == null)
					{
						mSQLiteDBHelper = new SQLiteDBHelper(context);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return mSQLiteDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// All statements share one try, so a failure skips every table after it and the exception
		// is only printed.
		try
		{
			db.execSQL(CT_HOME_PAGE);
			db.execSQL(CT_NUMBERS);
			db.execSQL(CT_MY_ACCOUNT);
			db.execSQL(CT_PRODUCT_PLAN);
			db.execSQL(CT_FAVOURITE_TRANSACTION);
			db.execSQL(CT_LAST_SYNC_TIME);
			db.execSQL(CT_FAV_TRANSACTION);
			db.execSQL(CT_PROFILE);
			db.execSQL(CT_PROFILE);
			db.execSQL(CT_BANNER);
			db.execSQL(CT_NOTIFICATION);
			db.execSQL(CT_FEEDBACK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are not consulted, so every upgrade drops these tables and
		// rebuilds them empty through onCreate.
		try
		{
			db.execSQL(DT_HOME_PAGE);
			db.execSQL(DT_NUMBERS);
			db.execSQL(DT_MY_ACCOUNT);
			db.execSQL(DT_PRODUCT_PLAN);
			db.execSQL(DT_FAVOURITE_TRANSACTION);
			db.execSQL(DT_LAST_SYNC_TIME);
			db.execSQL(DT_FAV_TRANSACTION);
			db.execSQL(DT_PROFILE);
			db.execSQL(DT_BANNER);
			db.execSQL(DT_NOTIFICATION);
			db.execSQL(DT_FEEDBACK);
			onCreate(db);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
