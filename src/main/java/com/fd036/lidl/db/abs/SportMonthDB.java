/*
 * Stores monthly sport summaries, one row per month key. Each row holds six averages and six int
 * series (total, walk and run steps and calories), each series flattened into a comma-separated
 * string. udapterMonth joins the int arrays into text and writes them in one transaction. The
 * public selectSportMonthList builds a query for months up to the current one, and the private
 * overload splits the strings back into int arrays. Both paths open the shared db through helper
 * and close it before returning.
 */
package com.fd036.lidl.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.fd036.lidl.db.AwSingleDB;
import com.fd036.lidl.db.info.SportMonthInfo;

import java.util.ArrayList;
import java.util.List;

public class SportMonthDB extends AwSingleDB<SportMonthInfo>
{
	private String TAG = "SportMonthDB";
	
	/**
	 * Singleton created lazily by getInstance and cleared by release().
	 */
	private static SportMonthDB instance;
	protected SportMonthDB(Context context)
	{
		super(context);
		table = tableUtil.T_STEPS_MONTH;
	}
	
	public synchronized static SportMonthDB getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new SportMonthDB(context);
		}
		return instance;
	}
	/** 
	 * 按月存储
	 * @param list
	 * @return 
	 */
	public synchronized long udapterMonth(List<SportMonthInfo> list){
		
		// Returns -1 for a null or empty list, when the database can't be opened, or on any
		// exception, and returns 1 otherwise.
		if (list == null || list.size() == 0)
		{
			return -1;
		}
		
		if (null == (db = helper.openDB()))
		{
			return -1;
		}
		
		try
		{
			db.beginTransaction();
			for (SportMonthInfo info : list)
			{
				if (info == null)
				{
					continue;
				}
				StringBuilder sPStrings = new StringBuilder();
				StringBuilder sPKcal = new StringBuilder();
				StringBuilder sWStrings = new StringBuilder();
				StringBuilder sWKcal = new StringBuilder();
				StringBuilder sRStrings = new StringBuilder();
				StringBuilder sRKcal = new StringBuilder();
				// The length comes from the total-step array; the other five arrays must be at
				// least this long, or the loop throws and the whole batch rolls back.
				int len = info.getTotalStepList().length;
				for (int i = 0; i < len; i++)
				{
					db.delete(table, tableUtil.SPORT_MONTH_TIME +" =?",new String[]{" "+info.getMonthTime()});	
					sPStrings.append(info.getTotalStepList()[i]);
					sPKcal.append(info.getTotalKcalList()[i]);
					sWStrings.append(info.getWalkStepList()[i]);
					sWKcal.append(info.getWalkKcalList()[i]);
					sRStrings.append(info.getRunStepList()[i]);
					sRKcal.append(info.getRunKcalList()[i]);
					
					// Commas go only between values, so [3, 0, 7] becomes "3,0,7", which
					// split(",") reverses when reading.
					if (i != len -1)
					{
						sPStrings.append(",");
						sPKcal.append(",");
						sWStrings.append(",");
						sWKcal.append(",");
						sRStrings.append(",");
						sRKcal.append(",");
					}
				}
				ContentValues cValues = new ContentValues();
				cValues.put(tableUtil.MAC, info.getBtMAC());
				cValues.put(tableUtil.SPORT_MONTH_TIME, info.getMonthTime());
				cValues.put(tableUtil.SPORT_MONTH_TOTAL_KCALORIES_AVE, info.getAveTotalKCalory());
				cValues.put(tableUtil.SPORT_MONTH_TOTAL_STEPS_AVE, info.getAveTotalSteps());
				cValues.put(tableUtil.SPORT_MONTH_WALK_KCALORIES_AVE, info.getAveWalkKCalory());
				cValues.put(tableUtil.SPORT_MONTH_WALK_STEPS_AVE, info.getAveWalkSteps());
				cValues.put(tableUtil.SPORT_MONTH_RUN_KCALORIES_AVE, info.getAveRunKCalory());
				cValues.put(tableUtil.SPORT_MONTH_RUN_STEPS_AVE, info.getAveRunSteps());
			
				cValues.put(tableUtil.SPORT_MONTH_RUN_KCAL, sRKcal.toString());
				cValues.put(tableUtil.SPORT_MONTH_RUN_STEP, sRStrings.toString());
				cValues.put(tableUtil.SPORT_MONTH_TOTAL_KCAL, sPKcal.toString());
				cValues.put(tableUtil.SPORT_MONTH_TOTAL_STEP, sPStrings.toString());
				cValues.put(tableUtil.SPORT_MONTH_WALK_KCAL, sWKcal.toString());
				cValues.put(tableUtil.SPORT_MONTH_WALK_STEP, sWStrings.toString());
				// Same flag mapping as the per-record table: true is stored as 0.
				cValues.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload()?0:1);
				
				db.insert(table, null, cValues);
			}
			// Reached only when every item was written; an exception skips it, so endTransaction
			// rolls back the whole batch.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		finally{
			db.endTransaction();
			helper.closeDB();
		}
		
		return 1;
	
	}
	
	/** 
	 * 查询所有的月份<br>
	 * @return 
	 */
	public synchronized List<SportMonthInfo> selectSportMonthList(){
		StringBuffer sBuffer = new StringBuffer();
		// The current month in local time as yyyyMM; rows whose SPORT_MONTH_TIME is numerically
		// less than or equal to it are selected.
		String timeNowDay= DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMM");

		
		sBuffer.append("select * from ");
	
		sBuffer.append(table);
		sBuffer.append(" where ");
		sBuffer.append(tableUtil.SPORT_MONTH_TIME).append("<= "+timeNowDay);

		return selectSportMonthList(sBuffer.toString());
		
	}
	/** 
	 * @param sqlStr 查询语句
	 * @return 
	 */
	private List<SportMonthInfo> selectSportMonthList(String sqlStr){
		synchronized (this) {
			
		
			// Returns null when the database can't be opened, the cursor is null or there are no
			// rows. The returns inside try still run finally, which closes the cursor and the
			// database.
			if (null == (db = helper.openDB()))
			{
				return null;
			}
			Cursor cursor = null;
			List<SportMonthInfo> list = null;
			try
			{
				cursor = db.rawQuery(sqlStr,null);
				if (null == cursor)
				{
					return null;
				}
				else
				{
					if (cursor.getCount() > 0)
					{
						list = new ArrayList<SportMonthInfo>();
						while (cursor.moveToNext())
						{
							SportMonthInfo info = new SportMonthInfo();
							
							info.setMonthTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TIME)));
							// The generic time field mirrors the month key.
							info.setTime(info.getMonthTime());
							
							info.setAveRunKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_KCALORIES_AVE)));
							info.setAveRunSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_STEPS_AVE)));
							info.setAveTotalKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_KCALORIES_AVE)));
							info.setAveTotalSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_STEPS_AVE)));
							info.setAveWalkKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_KCALORIES_AVE)));
							info.setAveWalkSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_STEPS_AVE)));
							
							String sRKcal = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_KCAL));
							String sRStep = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_STEP));
							
							
							String sPKcal = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_KCAL));
							String sPStrings = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_STEP));
							
							String sWKcal = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_KCAL));
							String sWStrings = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_STEP));
							
							
							// Each stored string is split back into its values. The loop is
							// bounded by the total-step count, so every other series needs at
							// least as many entries, or the indexing or Integer.valueOf throws.
							String[] tSteps = sPStrings.split(",");
							String[] tKcal = sPKcal.split(",");
							String[] wSteps = sWStrings.split(",");
							String[] wKcal = sWKcal.split(",");
							String[] rSteps = sRStep.split(",");
							String[] rKcal = sRKcal.split(",");
							int [] TS= new int [tSteps.length],TK= new int [tKcal.length];
							int [] WS= new int [wSteps.length],WK= new int [wKcal.length];
							int [] RS= new int [rSteps.length],RK= new int [rKcal.length];
							
							for (int i = 0; i < tSteps.length; i++)
							{
								TS[i] = Integer.valueOf(tSteps[i]);
								TK[i] =Integer.valueOf(tKcal[i]);
								WS[i] = Integer.valueOf(wSteps[i]);
								WK[i] =Integer.valueOf(wKcal[i]);
								RS[i] = Integer.valueOf(rSteps[i]);
								RK[i] =Integer.valueOf(rKcal[i]);
							
							}
							
							info.setTotalKcalList(TK);
							info.setTotalStepList(TS);
							info.setWalkKcalList(WK);
							info.setWalkStepList(WS);
							info.setRunKcalList(RK);
							info.setRunStepList(RS);
							
							list.add(info);
						}
					}
					else
					{
						return null;
					}
				}
			}
			catch (Exception e)
			{
				// months read before the failure are still returned
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
				helper.closeDB();
			}
			return list;
		
		}
	}
	
	/**
	 * Only drops the singleton reference; it takes no lock and closes nothing.
	 */
	public void release()
	{
		instance = null;
	}

}
