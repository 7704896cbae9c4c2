/*
 * Fetches the shelf's notices on a background thread through GiftTaskApi, then, back on the main
 * thread, posts each one as a system notification that closes when tapped. A failed fetch yields
 * null, so nothing is shown.
 */
package com.tormedex.net;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tormedex.lib.utils.alog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the shelf's notices (119) and shows each as a notification.
 */
public class NotificationUpdateTask extends AbsNetAsyncTask<Void, Void, JSONArray> {

    public NotificationUpdateTask(Activity activity, boolean showDialog, boolean cancelable) {
        super(activity, showDialog, cancelable);
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        try {
            return GiftTaskApi.getInstance(activity).getShelfNotices();
        } catch (Exception e) {
            // Keeps the message in the base task's exception field and returns null, so
            // onPostExecute posts no notification.
            exception = e.getMessage();
            alog.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray notices) {
        super.onPostExecute(notices);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            Notification notification = new Notification.Builder(activity)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(notice.optString("title"))
                    .setContentText(notice.optString("content"))
                    .setAutoCancel(true)
                    .build();
            // The hash of the notice's id string is the notification id, so a notice with an id
            // already shown replaces that notification rather than adding a second one.
            manager.notify(notice.optString("id").hashCode(), notification);
        }
    }
}
