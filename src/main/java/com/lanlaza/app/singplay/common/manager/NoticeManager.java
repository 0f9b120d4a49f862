/*
 * Keeps an in-memory list of notices that mirrors a content provider. loadNotices replaces the
 * list with every provider row, ordered by idx. markAsRead writes status 1 to the provider row
 * with the same idx, then updates the matching list entry and the object passed in. A list entry
 * is only updated if loadNotices has already filled the list. Notice is a serializable record
 * built either from a provider row or from a JSON object.
 */
package com.lanlaza.app.singplay.common.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class NoticeManager {
    public final List<Notice>  notices;
    public final Context context;

    public NoticeManager(Context context) {
        // The application context is kept rather than the caller's context, so the manager does
        // not hold a reference to an activity.
        this.context = context.getApplicationContext();
        new OkHttpClient();
        notices = new ArrayList<>();
    }

    /**
     * Fills the list anew from the notice provider, in idx order.
     */
    public void loadNotices() {
        notices.clear();
        // A null projection returns all columns, and Notice(Cursor) reads idx, type, flag, notice
        // and status from them by name.
        Cursor cursor = context.getContentResolver().query(AppConstants.NOTICE_URI, null, null, null, "idx ASC");
        // A null cursor leaves the list empty after the clear above.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                notices.add(new Notice(cursor));
            }
            cursor.close();
        }
    }

    public void markAsRead(Notice notice) {
        if (notice == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // The row is matched on idx alone, so every provider row that shares this idx gets status
        // 1.
        context.getContentResolver().update(AppConstants.NOTICE_URI, values, "idx=?", new String[] { String.valueOf(notice.getIdx()) });

        // The passed notice may be a different object from the list entry with the same idx, so
        // both are updated; the loop stops at the first match.
        for (Notice n : notices) {
            if (n.getIdx() == notice.getIdx()) {
                n.setStatus(1);
                break;
            }
        }
        notice.setStatus(1);
    }

    public static class Notice implements Serializable {
        public int     idx;
        public String  type;
        public int     flag;
        public String  notice;
        public int     status;

        public Notice() {
        }

        public Notice(Cursor cursor) {
            this.idx = cursor.getInt(cursor.getColumnIndex("idx"));
            this.type = cursor.getString(cursor.getColumnIndex("type"));
            this.flag = cursor.getInt(cursor.getColumnIndex("flag"));
            this.notice = cursor.getString(cursor.getColumnIndex("notice"));
            this.status = cursor.getInt(cursor.getColumnIndex("status"));
        }

        /**
         * JSON supplies no status, so a notice built here keeps status 0 until markAsRead sets it
         * to 1; optInt gives 0 and optString gives an empty string for a missing key.
         */
        public Notice(JSONObject json) {
            idx = json.optInt("idx");
            type = json.optString("type");
            flag = json.optInt("flag");
            notice = json.optString("notice");
        }

        public int getFlag() {
            return flag;
        }

        public int getIdx() {
            return idx;
        }

        public String getNotice() {
            return notice;
        }

        public int getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * status is not included in the text.
         */
        public String toString() {
            return "{ idx: " + idx + ", type: " + type + ", flag: " + flag + ", notice: " + notice + " }";
        }
    }
}
