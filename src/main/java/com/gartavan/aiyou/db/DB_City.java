/*
 * Reads and writes city rows in the citys table through the shared helper from DB_Base. Provinces
 * are rows whose parent column holds -1, and each city points to its province through that column.
 * GetProvince and GetCtiy therefore both select by parent and sort by the full pinyin column.
 * PublicGetData turns each query's cursor into CityInfo objects and closes it. The search methods
 * build LIKE queries over pinyin or Chinese names and leave provinces out.
 */
package com.gartavan.aiyou.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DB_City extends DB_Base {
	public static final String TB_NAME="citys";
	
	public  static final  String DBField_ID="_id";
	public  static final  String DBField_Piny="ext1";  //拼音全称
	public  static final  String DBField_PinyLetter="ext2"; //拼音简写
	public  static final  String  DBField_ParentID="pi";//上级id
	public  static final  String DBField_CityName="cn";
	
	
	public  static final  String DBField_CityCode="ext8";//区号
	
	public  static final  String DBField_LA="ext9";//纬度
	public  static final  String DBField_LO="ext10";//经度
	
	
	public static int GetDBCount()
	{
		int Result = 0;
		// count(*) yields a single row with a single column; Result stays 0 when the cursor is
		// null or has no first row.
		Cursor MyCu =DB_Base.getDbHelper().query(TB_NAME, new String[]{"count(*)"}, null, null, null, null, null, null);
		if(MyCu!=null)
		{
			if(MyCu.moveToFirst())
			{
				Result = MyCu.getInt(0);
			}
			DB_Base.closeCursor(MyCu);
		}
		return Result;
	}
	
	
	public  static class CityInfo
	{
		public long _ID =-1;
		public long  Pid =-1;
		public String City_Name;
		public String LA;
		public String LO;
		
		public String City_Code;
		public CityInfo() {
		}

		public CityInfo(long id,String name)
		{
			_ID =id;
			City_Name=name;
		}
	}
	
	/**
	 * The id goes in only when AddId is true, and the parent only when it is positive, so a
	 * province's -1 leaves the column unset. Null strings are skipped, and the two pinyin columns
	 * are never written here.
	 */
	private ContentValues SetPush( CityInfo item,Boolean AddId)
	{
		ContentValues cv = new ContentValues();
		if(AddId)cv.put(DBField_ID, item._ID);
		if(item.Pid>0) cv.put(DBField_ParentID, item.Pid);
		if(item.City_Name!=null) cv.put(DBField_CityName, item.City_Name);
		if(item.City_Code!=null) cv.put(DBField_CityCode, item.City_Code);
		if(item.LA!=null) cv.put(DBField_LA, item.LA);
		if(item.LO!=null) cv.put(DBField_LO, item.LO);
		return  cv;
	}
	
	/**
	 * Each item with a positive id is inserted with that id; items with an id of 0 or less are
	 * skipped. The caller's list is emptied afterwards.
	 */
	public void CheckCityInsertCity(List<CityInfo> list )
	{
		if(list !=null)
		{
			for(CityInfo item :list)
			{
				if ( item._ID >0 ) 
					DB_Base.getDbHelper().insert_SQL(TB_NAME, SetPush(item, true));
				
			}
			if(list !=null) list.clear();
		}
	}
	
	/**
	 * Reads only the id, parent and name columns, so LA, LO and City_Code stay null. A null cursor
	 * gives an empty list.
	 */
	private List<CityInfo> PublicGetData(Cursor MyCr)
	{
		List<CityInfo> ar=new ArrayList<CityInfo>();
		if(MyCr!=null)
		{
			
		   if(MyCr.getCount()>0)
			{
				if(MyCr.moveToFirst())
				{
					do
					{
						CityInfo dac =new CityInfo();
						dac._ID=MyCr.getLong(MyCr.getColumnIndex(DBField_ID));
						dac.Pid=MyCr.getLong(MyCr.getColumnIndex(DBField_ParentID));
						dac.City_Name=MyCr.getString(MyCr.getColumnIndex(DBField_CityName));
						ar.add(dac);
					}
					while(MyCr.moveToNext());
				}
			}
		  DB_Base.closeCursor(MyCr);
	    }
		return ar;
	}
	
	
	
	public List<CityInfo> GetProvince()
	{
		// The string "-1" as parent matches the province rows.
		Cursor MyCr=DB_Base.getDbHelper().query(TB_NAME, null, DBField_ParentID+"=?", new String[]{"-1"}, null, null, DBField_Piny+"  asc");
		return   PublicGetData(MyCr);
	}
	
	public List<CityInfo> GetCtiy(String pi)
	{
		Cursor MyCr=DB_Base.getDbHelper().query(TB_NAME, null, DBField_ParentID+"=?", new String[]{pi}, null, null, DBField_Piny+"  asc");
		return   PublicGetData(MyCr);
	}
	
	
	
	public static void ClearCity()
	{
		DB_Base.getDbHelper().execute_SQL("delete from citys");
	}
	public void startInsertCity()
	{
	}
	public static void GetInsertCity(String FileLine)
	{
		try
		{
			// FileLine is placed directly before a closing quote, so it has to end inside an open
			// string literal. Every remaining column is filled with fixed padding, and "replace
			// into" overwrites any row with the same key.
			DB_Base.getDbHelper().execute_SQL("replace into citys values("+FileLine+"','','','','','','0','0','0','','','','','')");
			
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Matches the text as a substring of either the short or the full pinyin, excluding provinces.
	 * For the four municipalities, typed as full or short pinyin, a CityInfo holding only the
	 * Chinese name and an id of -1 is appended after the query results. For example, "bj" returns
	 * the matching cities followed by a 北京 entry.
	 */
	public  List<CityInfo> getCtiyFromFirstChar(String pi) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		// escape quotes so the search text stays inside the SQL literal
		String escaped = pi == null ? null : pi.replace("'", "''");
		String sql = "select * from  citys where (" +DBField_PinyLetter+" like '%"
		+escaped +"%' or "+ DBField_Piny +" like '%"
		+ escaped +"%') and pi !=-1 order by "+DBField_Piny;
		if("beijing".equals(pi) || "bj".equals(pi)) {
			CityInfo  cityInfo = new CityInfo();
			cityInfo.City_Name = "北京";
			Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
			list = PublicGetData(c);
			list.add(cityInfo);
		}
		else if ("shanghai".equals(pi) || "sh".equals(pi)) {
			CityInfo  cityInfo = new CityInfo();
			cityInfo.City_Name = "上海";
			Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
			list = PublicGetData(c);
			list.add(cityInfo);
		}else if ("zhongqing".equals(pi) || "zq".equals(pi)) {
			CityInfo  cityInfo = new CityInfo();
			cityInfo.City_Name = "重庆";
			Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
			list = PublicGetData(c);
			list.add(cityInfo);
		}else if ("tianjin".equals(pi) || "tj".equals(pi)) {
			CityInfo  cityInfo = new CityInfo();
			cityInfo.City_Name = "天津";
			Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
			list = PublicGetData(c);
			list.add(cityInfo);
		}else {
			Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
			list = PublicGetData(c);
		}
		return list;
	}
	public  List<CityInfo> getCtiyFromChinese(String pi) {
		// escape quotes so the search text stays inside the SQL literal
		String escaped = pi == null ? null : pi.replace("'", "''");
		// Substring match on the Chinese name column, provinces excluded, sorted by name rather
		// than by pinyin.
		String sql = "select * from  citys where " +DBField_CityName+" like '%"
		+escaped +"%' and pi !=-1 order by "+DBField_CityName;
		Cursor c = DB_Base.getDbHelper().Execute_Query(sql);
		return  PublicGetData(c);
	}

}
