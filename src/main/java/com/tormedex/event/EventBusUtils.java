/*
 * One shared instance keeps a map from tag to a list of receivers. register adds to the list of a
 * tag, creating the list on first use, and sendMessage posts one task to the main looper that
 * calls every receiver of that tag with the same what and Bundle. Receivers are called after
 * sendMessage returns, even when it is called on the main thread.
 */
package com.tormedex.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: receivers register under a tag, and a message sent to that tag reaches
 * them on the main thread.
 */
public class EventBusUtils {

    public interface Receiver {
        void onMessage(int what, Bundle data);
    }

    private static final EventBusUtils INSTANCE = new EventBusUtils();

    private final Map<String, List<Receiver>> receivers = new ConcurrentHashMap<String, List<Receiver>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBusUtils getInstance() {
        return INSTANCE;
    }

    public void register(String tag, Receiver receiver) {
        List<Receiver> list = receivers.get(tag);
        if (list == null) {
            // A copy-on-write list, so registering or unregistering while a posted task walks it
            // does not disturb that walk.
            list = new CopyOnWriteArrayList<Receiver>();
            receivers.put(tag, list);
        }
        // The list allows duplicates, so a receiver registered twice is called twice for each
        // message.
        list.add(receiver);
    }

    public void unregister(String tag, Receiver receiver) {
        List<Receiver> list = receivers.get(tag);
        if (list != null) {
            // The tag's list stays in the map even once it is empty.
            list.remove(receiver);
        }
    }

    public void sendMessage(final int what, String tag, final Bundle data) {
        // The list is taken now but walked when the task runs, so a receiver registered in between
        // also gets the message.
        final List<Receiver> list = receivers.get(tag);
        // A tag that never had a receiver drops the message without posting anything.
        if (list == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Receiver receiver : list) {
                    receiver.onMessage(what, data);
                }
            }
        });
    }
}
