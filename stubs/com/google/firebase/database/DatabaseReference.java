// Stand-in for Firebase Realtime Database (not served by the registry): a path in the in-process
// tree of FirebaseDatabase. Only the members the app calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final Store store;
    private final String path;

    DatabaseReference(Store store, String path) {
        this.store = store;
        this.path = Store.join(path, "");
    }

    /** the node at a slash-separated path under this one */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, Store.join(path, pathString));
    }

    /** a new child under a key unique in this process, later keys sorting after earlier ones */
    public DatabaseReference push() {
        return child(store.pushKey());
    }

    public String getKey() {
        String[] keys = Store.segments(path);
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    public Task<Void> setValue(Object value) {
        store.set(path, value);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.addListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.listenOnce(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        store.removeListener(path, listener);
    }

    /** runs the handler on the current value and, if it succeeds, stores what it made */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result;
        synchronized (store) {
            result = handler.doTransaction(new MutableData(store.get(path)));
            if (result.isSuccess()) {
                store.set(path, result.getData().getValue());
            }
        }
        handler.onComplete(null, result.isSuccess(), new DataSnapshot(this, store.get(path)));
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
