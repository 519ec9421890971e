/*
 * Keeps contact rows in the TB_CONTACTS table through an SQLite database obtained from DBHelper.
 * Each method opens a database, runs a single insert, query or delete, and closes it again, so no
 * connection is held between calls. Queries copy every column of a row into a ContactsBean.
 * deleteAll and addAll first read every row through getAllContact, then delete each row by its
 * recipient; addAll then inserts the given beans one at a time.
 */
package com.prilerix.hxpczd.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilerix.hxpczd.bean.ContactsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc : 维护联系人数据库
 */

public class ContactDAO {
    /**
     * Source of the database that each method opens and closes for itself.
     */
    private DBHelper helper;

    public ContactDAO(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 添加联系人
     */
    public void addContact(ContactsBean bean) {

        // Every bean field is written to the column of the same name, and the row id that insert
        // returns is not checked.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recipient", bean.getRecipient());
        values.put("relationship_id", bean.getRelationship_id());
        values.put("name", bean.getName());
        values.put("focus", bean.getFocus());
        values.put("photo", bean.getPhoto());
        values.put("originator", bean.getOriginator());
        values.put("type", bean.getType());
        values.put("note", bean.getNote());
        db.insert("TB_CONTACTS", null, values);
        db.close();
    }

    /**
     * 根据号码查询
     */
    public ContactsBean queryContact(String recipient) {

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from TB_CONTACTS where recipient=?",
                new String[]{recipient});
        // Stays null when no row has this recipient; each loop pass replaces it, so with several
        // matches the last row read is returned.
        ContactsBean bean = null;
        while (c.moveToNext()) {// 循环移到下一行
            // 从Cursor中获取每一列的值
            String relationship_id = c.getString(c
                    .getColumnIndex("relationship_id"));
            String name = c.getString(c.getColumnIndex("name"));
            int focus = c.getInt(c.getColumnIndex("focus"));
            String photo = c.getString(c.getColumnIndex("photo"));
            String originator = c.getString(c.getColumnIndex("originator"));
            int type = c.getInt(c.getColumnIndex("type"));
            String note = c.getString(c.getColumnIndex("note"));
            // The recipient passed in is reused here instead of being read from the row, since the
            // query guarantees they are equal.
            bean = new ContactsBean(relationship_id, name, focus, type, photo, originator, recipient, note);
        }
        c.close();
        db.close();

        return bean;
    }

    /**
     * 根据关系id，查询联系人详情
     */
    public ContactsBean queryContactById(String relationship_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // As in queryContact: null when nothing matches, and otherwise the last matching row.
        ContactsBean bean = null;
        Cursor c = db.rawQuery("select * from TB_CONTACTS where relationship_id=?",
                new String[]{relationship_id});
        while (c.moveToNext()) {// 循环移到下一行
            // 从Cursor中获取每一列的值
            String phone = c.getString(c.getColumnIndex("recipient"));
            String name = c.getString(c.getColumnIndex("name"));
            int focus = c.getInt(c.getColumnIndex("focus"));
            String photo = c.getString(c.getColumnIndex("photo"));
            String originator = c.getString(c.getColumnIndex("originator"));
            int type = c.getInt(c.getColumnIndex("type"));
            String note = c.getString(c.getColumnIndex("note"));
            bean = new ContactsBean(relationship_id, name, focus, type, photo, originator, phone, note);
        }
        c.close();
        db.close();

        return bean;
    }

    /**
     * 删除全部，重新增加
     */
    public void addAll(List<ContactsBean> data) {
        // Deleting by recipient removes every row with that value at once. With rows A, A, B, the
        // first call removes both A rows, the second finds nothing, and the third removes B.
        List<ContactsBean> list;
        list = getAllContact();
        for (int i = 0; i < list.size(); i++) {
            deleteContact(list.get(i).getRecipient());
        }
        // Inserts run only after the old rows are cleared, so the table ends up holding just the
        // given list, in its order.
        for (int i = 0; i < data.size(); i++) {
            addContact(data.get(i));
        }

    }

    /**
     * 删除联系人 根据联系人电话号码删除
     */
    public void deleteContact(String recipient) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete("TB_CONTACTS", "recipient=?", new String[]{recipient});
        db.close();
    }

    /**
     * 获取所有联系人
     */
    public List<ContactsBean> getAllContact() {
        // Returns an empty list, never null, when the table has no rows.
        List<ContactsBean> data = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from TB_CONTACTS", null);
        ContactsBean bean;
        while (c.moveToNext()) {// 循环移到下一行
            // 从Cursor中获取每一列的值
            String relationship_id = c.getString(c
                    .getColumnIndex("relationship_id"));
            String name = c.getString(c.getColumnIndex("name"));
            int focus = c.getInt(c.getColumnIndex("focus"));
            String photo = c.getString(c.getColumnIndex("photo"));
            String originator = c.getString(c.getColumnIndex("originator"));
            int type = c.getInt(c.getColumnIndex("type"));
            String note = c.getString(c.getColumnIndex("note"));
            String recipient = c.getString(c.getColumnIndex("recipient"));
            bean = new ContactsBean(relationship_id, name, focus, type, photo, originator, recipient, note);
            data.add(bean);
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * 清空联系人表
     */
    public void deleteAll() {
        // Same delete loop as in addAll, without inserting anything afterwards.
        List<ContactsBean> list;
        list = getAllContact();
        for (int i = 0; i < list.size(); i++) {
            deleteContact(list.get(i).getRecipient());
        }

    }

}
