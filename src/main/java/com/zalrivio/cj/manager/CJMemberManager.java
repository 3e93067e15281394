/*
 * Caches the single member row held in the user table, reading it through the content provider.
 * The constructor loads it at once. save inserts a row, which the provider's user insert does
 * after deleting any existing user row, then reloads so the cached Member matches what was stored.
 * clear deletes the table's rows and drops the cached member. getMember returns null whenever the
 * table is empty.
 */
package com.zalrivio.cj.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.db.v1.CJCacheProviderMetaData.UserTableMetaData;

public class CJMemberManager {

    /**
     * Null when the user table is empty or after clear.
     */
    private Member member;

    private Context context;

    public CJMemberManager(Context context) {

        this.context = context;
        load();

    }

    public Member getMember() {
        return member;
    }

    public void load() {

        ContentResolver cr = context.getContentResolver();

        // Rows are sorted by _id, and only the first one is read.
        Cursor cursor = cr.query(UserTableMetaData.CONTENT_URI, null, null, null, "_id");
        if (cursor.getCount() == 0) {
            member = null;
        }
        else {

            // Indices are looked up by column name. getColumnIndex returns -1 for a column the
            // cursor lacks.
            int iUserId = cursor.getColumnIndex("server_user_id");
            int iCitizenId = cursor.getColumnIndex("citizen_id");
            int iMemberId = cursor.getColumnIndex("member_id");
            int iFirstName = cursor.getColumnIndex("first_name");
            int iLastName = cursor.getColumnIndex("last_name");
            int iPoint = cursor.getColumnIndex("point");
            int iPhoneNo = cursor.getColumnIndex("phone_no");
            int iResourceUri = cursor.getColumnIndex("resource_uri");

            Log.d("CJLOG", iCitizenId+","+iMemberId+","+iUserId+","+iFirstName+","+iLastName+","+iPoint+","+iPhoneNo+","+iResourceUri);

            // A new cursor sits before its first row, so it must be moved before any get call.
            cursor.moveToFirst();

            member = new Member();
            member.setId(cursor.getInt(iUserId));
            member.setMemberId(cursor.getString(iMemberId));
            member.setCitizenId(cursor.getInt(iCitizenId));
            member.setFirstName(cursor.getString(iFirstName));
            member.setLastName(cursor.getString(iLastName));
            member.setPoint(cursor.getInt(iPoint));
            member.setPhoneNo(cursor.getString(iPhoneNo));
            member.setResourceUri(cursor.getString(iResourceUri));

        }
        // Reached on both branches, so the cursor is closed whether or not a row was found.
        cursor.close();

    }

    public void save(Member member) {

        ContentValues values = new ContentValues();
        values.put("server_user_id", member.getId());
        values.put("citizen_id", member.getCitizenId());
        values.put("member_id", member.getMemberId());
        values.put("first_name", member.getFirstName());
        values.put("last_name", member.getLastName());
        values.put("point", member.getPoint());
        values.put("phone_no", member.getPhoneNo());
        values.put("resource_uri", member.getResourceUri());

        ContentResolver cr = context.getContentResolver();
        cr.insert(UserTableMetaData.CONTENT_URI, values);

        // Reloading replaces the cached member with the row as read back from the provider, not
        // with the object that was passed in.
        load();

    }

    public void clear() {

        // Rows are deleted only when a member is cached. With member null the call does nothing.
        if (member != null) {

            ContentResolver cr = context.getContentResolver();
            // "1 = 1" matches every row, so the whole user table is emptied.
            cr.delete(UserTableMetaData.CONTENT_URI, "1 = 1", new String[] {});

            member = null;

        }

    }

}
