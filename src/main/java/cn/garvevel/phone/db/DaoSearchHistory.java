/*
 * Stores recent search strings with their times, keeping each string once and capping the row
 * count. Every method opens its own DBOpenHelper and closes it before returning, so no connection
 * is held between calls. insert builds on query and deleteById, which open and close their own
 * helpers while insert's database is still open.
 */
package cn.garvevel.phone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoSearchHistory {
    private Context context;

    public DaoSearchHistory(Context context) {
        this.context = context;
    }

    /**
     * 将新的搜索记录添加到数据
     * @param card 搜索内容
     * @param nowTime 搜索时间
     */
    public void insert(String card,String nowTime) {
        // The writable handle is opened before the dedup and trim steps but is used only for the
        // final insert.
        SQLiteOpenHelper sqLiteOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
        //首先按照card从数据库中查询是否已有该搜索记录
        List<Map<String, Object>> list = this.query(0,card);
        // Removing every earlier row with the same text means a repeated search moves to the
        // newest position instead of adding a duplicate.
        if (list != null && list.size() > 0) {//已有该记录则全部删除,重新插入后只保留一条数据
            for(int i = 0;i< list.size();i++){
                this.deleteById((String) list.get(i).get("_id"));
            }
        }
        //查看数据库中有到底有多少条数据
        List<Map<String, Object>> table = this.query(2,null);
        // The trim check runs before the insert. With 30 rows nothing is deleted and the insert
        // makes 31; with 31 rows the first is removed and the insert brings it back to 31, so the
        // table settles at 31 rows. Type 2 sorts searchTime ascending as text, so row 0 is the
        // oldest only when the time strings sort chronologically.
        if(table != null && table.size() > 30){//如果数据库中多于30条数据,删除最早的1条数据
            this.deleteById((String) table.get(0).get("_id"));
        }
        // Values are bound as arguments rather than concatenated, so quotes in the search text are
        // stored as typed.
        sqLiteDatabase.execSQL(new StringBuffer().append("insert into " + "searchHistory" + "(categories,searchTime) ").append(
                "values(?,?) ")
                .toString(), new Object[]{card, nowTime});
        sqLiteDatabase.close();
        sqLiteOpenHelper.close();
    }


    /**
     * 清空数据库
     */
    public void clear() {
        SQLiteOpenHelper sqLiteOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
        // Deletes all rows but keeps the table.
        sqLiteDatabase.execSQL(new StringBuffer().append("delete from ").append("searchHistory").toString());
        sqLiteDatabase.close();
        sqLiteOpenHelper.close();
    }

    /**
     * 根据ID删除数据
     *
     * @param id 记录的_id
     */
    public void deleteById(String id) {
        SQLiteOpenHelper sqLiteOpenHelper = new DBOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(new StringBuffer().append("delete from ")
                .append("searchHistory").append(" where ").append("_id" + "=?")
                .toString(), new Object[]{id});
        sqLiteDatabase.close();
        sqLiteOpenHelper.close();
    }


    /**
     * 按照不同条件查询数据
     *  @param type
     *            0代表不需要对时间进行操作
     *            1代表按照时间降序
     *            2代表按照时间升序排列
     * @param categories 查询的搜索内容，为null时查询全部
     * @return 查询结果，无数据时返回null
     */
    public List<Map<String, Object>> query(int type,String categories) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(" select ");
        strBuffer.append(" _id, categories, searchTime");
        strBuffer.append(" from " + "searchHistory" + "");
        if (categories != null ) {
            strBuffer.append(" where ");
            strBuffer.append(" categories = ?");
        }
        if (1 == type) {
            strBuffer.append(" order by");
            strBuffer.append(" searchTime desc ");
        } else if (2 == type) {
            strBuffer.append(" order by");
            strBuffer.append(" searchTime");
        } else {
            strBuffer.append(" ");
        }
        SQLiteOpenHelper sqLiteOpenHelper = new DBOpenHelper(
                context);
        SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
        // An argument is passed only when the where clause with its placeholder was appended; the
        // counts must match or rawQuery fails.
        String[] selectionArgs = categories != null ? new String[]{categories} : null;
        Cursor cursor = sqLiteDatabase.rawQuery(strBuffer.toString(), selectionArgs);
        List<Map<String, Object>> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<Map<String, Object>>();
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("_id", cursor.getString(0));
                map.put("categories", cursor.getString(1));
                map.put("searchTime", cursor.getString(2));
                list.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        sqLiteOpenHelper.close();
        return list;
    }
}
