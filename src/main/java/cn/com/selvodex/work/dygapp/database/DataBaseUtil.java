/*
 * Reads and updates the local commission message table for the logged-in user, using the helper
 * and login info taken from MyApplicationLike. getInstance must run first, because it fills the
 * static helper and user fields that every query reads, and it refreshes them on each call. Every
 * query filters on useraccount equal to the user's code. The read methods return an empty list or
 * zero when that code is empty, while the update methods run regardless. getMessage maps cursor
 * rows to MessageModel objects, and the update methods return the number of rows changed.
 */
package cn.com.selvodex.work.dygapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MessageModel;
import cn.com.selvodex.work.dygapp.utils.Logger;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DataBaseUtil {

    private static DataBaseUtil dataBaseUtil;

    private static DatabaseHelper databaseHelper;

    private static LogParam userInfo;

    /**
     * A new object is created on every call, so callers never share an instance; only the static
     * fields carry state between calls.
     */
    public static DataBaseUtil getInstance() {
        dataBaseUtil = new DataBaseUtil();
        databaseHelper = MyApplicationLike.getDatabaseHelper();
        userInfo = MyApplicationLike.getLoginInfo();

        return dataBaseUtil;
    }

    // 查找本地数据库中对应消息
    public List<MessageModel> getMessageByType(String type) {
        List<MessageModel> messageList = new ArrayList<>();

        // TextUtils.isEmpty treats null as empty, so a missing code also returns the empty list; a
        // null userInfo would throw here instead.
        if (TextUtils.isEmpty(userInfo.getUser_code())) {
            return messageList;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // type is bound as a single parameter, so in (?) matches exactly one value: "2" matches,
        // but "1,2" matches no row. Rows with dr 0 or null count as not deleted. receivetime is a
        // text column, so the newest-first order follows string comparison.
        Cursor cursor = db.rawQuery("select * from commission c where (dr=0 or dr is null) and type in (?) and  useraccount=? order by receivetime desc", new String[]{type, userInfo.getUser_code()});
        messageList = getMessage(cursor);
        cursor.close();

        return messageList;
    }

    // 查询各个分类下最新的数据
    public List<MessageModel> getMessageDatas() {
        List<MessageModel> messageList = new ArrayList<>();

        if (TextUtils.isEmpty(userInfo.getUser_code())) {
            return messageList;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // For each type from 0 to 5, keeps the non-deleted rows whose receivetime equals that
        // type's maximum for the user. The max subquery does not filter on dr, so a type whose
        // newest row is deleted contributes nothing, and rows tied on the maximum time give
        // several rows for one type.
        String sql = "select * from (select * from commission where ifnull(dr, 0)=0 and type=0 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=0 and  useraccount=?) " +
                "union " +
                "select * from commission where ifnull(dr, 0)=0 and type=1 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=1 and  useraccount=?) " +
                "union " +
                "select * from commission where ifnull(dr, 0)=0 and type=2 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=2 and  useraccount=?) " +
                "union " +
                "select * from commission where ifnull(dr, 0)=0 and type=3 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=3 and  useraccount=?) " +
                "union " +
                "select * from commission where ifnull(dr, 0)=0 and type=4 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=4 and  useraccount=?) " +
                "union " +
                "select * from commission where ifnull(dr, 0)=0 and type=5 and " +
                " useraccount=? and receivetime = (select max(receivetime) from commission where type=5 and  useraccount=?) " +
                ") order by receivetime desc";
        // Twelve placeholders, two per type, all bound to the same user code; the array length
        // must change with the number of types.
        Cursor cursor = db.rawQuery(sql, new String[]{userInfo.getUser_code(), userInfo.getUser_code(),
                userInfo.getUser_code(), userInfo.getUser_code(), userInfo.getUser_code(), userInfo.getUser_code(),
                userInfo.getUser_code(), userInfo.getUser_code(), userInfo.getUser_code(), userInfo.getUser_code(),
                userInfo.getUser_code(), userInfo.getUser_code()});
        messageList = getMessage(cursor);
        cursor.close();

        return messageList;
    }

    /**
     * Maps rows in cursor order, and an empty cursor gives an empty list. isCheck must not be null
     * or the equals call throws, and only "Y" counts as read. The caller closes the cursor.
     */
    private List<MessageModel> getMessage(Cursor cursor) {
        List<MessageModel> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                MessageModel message = new MessageModel();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setReceiveTime(cursor.getString(cursor.getColumnIndex("receivetime")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setType(cursor.getString(cursor.getColumnIndex("type")));
                message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setCheck(cursor.getString(cursor.getColumnIndex("isCheck")).equals("Y"));
                message.setOpenurl(cursor.getString(cursor.getColumnIndex("openurl")));

                Logger.d("DataBaseUtil", new Gson().toJson(message));

                list.add(message);
            } while (cursor.moveToNext());
        }
        return list;
    }

    // 根据类型查询未阅读数量
    public int getNoReadMessage(String type) {
        int count = 0;

        if (TextUtils.isEmpty(userInfo.getUser_code())) {
            return 0;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Counts only rows with isCheck 'N' and does not filter on dr. Rows removed by
        // deleteMessageByType are also set to 'Y', so they drop out of this count.
        Cursor cursor = db.rawQuery("select count(*) as num from commission where type=? and useraccount=? and isCheck='N'", new String[]{type, userInfo.getUser_code()});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("num"));
        }
        cursor.close();

        return count;
    }

    // 查询所有未阅读数量
    public int getAllNoReadMessage() {
        int count = 0;

        if (TextUtils.isEmpty(userInfo.getUser_code())) {
            return 0;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Counts unread rows only for types '0' to '5', the same types getMessageDatas covers;
        // rows of any other type are left out.
        Cursor cursor = db.rawQuery("select count(*) as num from commission where useraccount=? and isCheck='N' and type in ('0','1','2','3','4','5')", new String[]{userInfo.getUser_code()});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("num"));
        }
        cursor.close();

        return count;
    }

    // 将某类型的未读消息全部标记为已读
    public int updateMessage_isCheck(String type) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isCheck", "Y");
        // Only rows still marked 'N' are touched, so the result is the number newly marked read,
        // for example 0 when the type was already fully read.
        return db.update("commission", values, "isCheck='N' and type=? and useraccount=?", new String[]{
                type, userInfo.getUser_code()});
    }

    // 改变一条消息的状态为已读
    public int updateIsCheckById(int id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isCheck", "Y");
        // The int id is turned into a string for binding. The user filter means an id that belongs
        // to another account changes nothing and returns 0.
        return db.update("commission", values, "isCheck='N' and id=? and useraccount=?", new String[]{
                "" + id, userInfo.getUser_code()});
    }

    // 按类型逻辑删除消息（dr=1）并标记为已读
    public int deleteMessageByType(String type) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dr", 1);
        values.put("isCheck", "Y");
        // Soft delete: rows stay in the table with dr=1, so queries that filter on dr hide them,
        // and isCheck becomes Y so the unread counts drop too.
        return db.update("commission", values, "type=? and useraccount=?", new String[]{type,
                userInfo.getUser_code()});
    }

}
