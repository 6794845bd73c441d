// Stand-in for Cloud Firestore's Query: equality filters and a limit over one collection of the
// in-memory store; get() answers with a completed Task whose listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Map.Entry<String, Object>> filters;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Map.Entry<String, Object>> filters, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Map.Entry<String, Object>> more = new ArrayList<>(filters);
        more.add(new AbstractMap.SimpleImmutableEntry<>(field, value));
        return new Query(firestore, collectionPath, Collections.unmodifiableList(more), limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.find(collectionPath, filters, limit)));
    }
}
