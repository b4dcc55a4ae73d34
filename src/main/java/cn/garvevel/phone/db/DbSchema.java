/*
 * Names for the searchHistory table and its columns; the SQL in the other db classes writes these
 * same literals directly.
 */
package cn.garvevel.phone.db;

public class DbSchema {

	public class Columns{
		public static final String TABLE_SEARCH_HISTORY = "searchHistory";
		//搜索记录的Id
		public static final String COLUMN_ID = "_id";
		//搜索内容
		public static final String COLUMN_CATEGORIES = "categories";
		//搜索时间
		public static final String COLUMN_SEARCH_TIME = "searchTime";
		
	}
}
