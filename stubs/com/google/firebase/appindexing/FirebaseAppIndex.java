// Stand-in for Firebase App Indexing, which no registry here serves: keeps and logs what it is given.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's index for the keyboard: each item is kept under its URL, a later one replacing it.
 */
public final class FirebaseAppIndex {
    private static final String TAG = "FirebaseAppIndex";
    private static FirebaseAppIndex instance;
    private final Map<String, Indexable> index = new HashMap<>();

    private FirebaseAppIndex() {}

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public synchronized void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            index.put(indexable.url, indexable);
            Log.i(TAG, "indexed " + indexable);
        }
    }
}
