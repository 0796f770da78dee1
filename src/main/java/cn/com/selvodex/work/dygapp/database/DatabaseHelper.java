/*
 * Opens dygdoctor.db at version 1004 and manages the schema of the commission table. A fresh
 * install creates the full table and then runs the 1003-to-1004 step. An upgrade walks one version
 * at a time from the stored version, applying each matching step in order.
 */
package cn.com.selvodex.work.dygapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dygdoctor.db";
    private static final int DATABASE_VERSION = 1004;

    private static final String CREATE_COMMISSION = "create table commission (" +
            "id integer primary key autoincrement, title text,time text, type text, isCheck text, receivetime text, useraccount text, openurl text, content text, dr integer)";

    private Context context;

    /**
     * The name, factory and version arguments are ignored; the constants fix the file name and
     * version, and the cursor factory passed on is null.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建消息表
        db.execSQL(CREATE_COMMISSION);

        // The 1004 step drops the table just created and rebuilds it from the same statement,
        // which leaves the same empty schema.
        onUpgrade(db, 1003, 1004);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Example: going from 1001 to 1004 runs the 1002, 1003 and 1004 steps. The last step drops
        // the table, so stored messages are lost and every column comes from the create statement.
        // Versions with no case simply advance.
        while (version < newVersion) {
            switch (version) {
                case 1000:
                    upgradeToVersion1001(db);
                    break;
                case 1001:
                    upgradeToVersion1002(db);
                    break;
                case 1002:
                    upgradeToVersion1003(db);
                    break;
                case 1003:
                    upgradeToVersion1004(db);
                    break;
            }
            version++;
        }
    }

    private void upgradeToVersion1001(SQLiteDatabase db) {
        db.execSQL("alter table commission add column dr integer;");
    }

    private void upgradeToVersion1002(SQLiteDatabase db) {
        db.execSQL("alter table commission add column openurl text;");
    }

    private void upgradeToVersion1003(SQLiteDatabase db) {
        db.execSQL("alter table commission add column content text;");
    }

    private void upgradeToVersion1004(SQLiteDatabase db) {
        db.execSQL("drop table commission");
        db.execSQL(CREATE_COMMISSION);
    }
}
