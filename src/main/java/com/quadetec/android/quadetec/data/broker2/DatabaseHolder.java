/*
 * Holds the single BlobStore used by the broker cache, opened on the app context when this class
 * is first loaded.
 */
package com.quadetec.android.quadetec.data.broker2;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.BlobStore;

public class DatabaseHolder {
    private static final BlobStore database = new BlobStore(Quadetec.getAppContext(), "collection.db", "broker", "emerging");

    public static BlobStore getDatabase() {
        return database;
    }
}
