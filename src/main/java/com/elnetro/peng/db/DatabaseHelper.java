/*
 * Reads the contacts_pro table of the SQLite database named peng and turns each row's JSON detail
 * column into a Contact. init must run before getInstance, which otherwise returns null, and
 * before listContact, which parses with the shared Gson that init creates. onCreate and onUpgrade
 * are empty, so this helper neither creates nor migrates the table and only reads what already
 * exists.
 */
package com.elnetro.peng.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.elnetro.peng.data.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "peng";
	/**
	 * 数据库版本 发新版本时，一定要增加此数值
	 */
	private static final int DATABASE_VERSION = 13;
	/**
	 * 类型
	 */
	private static final String TYPE = "private";
	/**
	 * 样式
	 */
	private static final int STYLE = 10000;
	/**
	 * TAG
	 */
	private static final String TAG = "DatabaseHelper";
	/**
	 * 实例
	 */
	private static DatabaseHelper instance = null;
	/**
	 * gson
	 */
	private static Gson gson = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Only the first call builds the instance, so later calls with another Context are
		// ignored.
		if (instance == null)
			instance = new DatabaseHelper(context);
		if (gson == null) {
			gson = new Gson();
		}
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@SuppressWarnings("resource")
	public List<Contact> listContact() {
		List<Contact> contactList = new ArrayList<Contact>();

		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		int count = 0;

		try {
			db = getReadableDatabase();
			// Newest rows come first, ordered by the created column. Rows whose detail is null or
			// empty are skipped below.
			cursor = db.rawQuery("SELECT * FROM contacts_pro ORDER BY created DESC", null);
			
			Contact temp = null;
			while (cursor.moveToNext()) {
				String detail = cursor.getString(cursor.getColumnIndex("detail"));
				
				if (null == detail || "".equals(detail)) {
					continue;
				}
				
				// 有可能保存不全，会中断 或其他 造成解析异常
				try {
					// Every occurrence of the text created is removed before parsing, so a
					// "created" key reaches Gson as an empty key. A parse failure, including one
					// caused by a null gson before init, drops only that row.
					temp = gson.fromJson(detail.replace("created", ""), Contact.class);
					// 没有uuid 此处产生
					temp.setUuid(getUUID().replaceAll("-", ""));
					// Every imported contact gets style 10000, type private, the current time and
					// an empty avatar, overwriting whatever the JSON held.
					temp.setStyle(STYLE);
					temp.setType(TYPE);
					temp.setUpdatedtime(System.currentTimeMillis());
					temp.setAvatar("");
                    temp.setDefaultPhone(formatPhoneNo(temp.getDefaultPhone()));
					contactList.add(temp);

					count++;
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				// The database is closed after each read, so every call reopens it through
				// getReadableDatabase.
				db.close();
			}
		}

		// Never null. If opening or querying fails, the list holds whatever rows were parsed
		// before the failure.
		return contactList;
	}
	
	/**
	 * 获取UUID
	 * 
	 * @return UUID
	 */
	private String getUUID() {
		return UUID.randomUUID().toString();
	}

    /**
     * A null number becomes an empty string. Otherwise hyphens, spaces and every +86 are removed;
     * for example, "+86 123-4567-8901" becomes "12345678901".
     */
    private String formatPhoneNo(String telNo) {
        if (telNo == null) {
            return "";
        }

        telNo = telNo.replaceAll("-", "");
        telNo = telNo.replaceAll(" ", "");

        telNo = telNo.replace("+86", "");

        return telNo;
    }
}
