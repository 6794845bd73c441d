// Stand-in for Cloud Firestore's DocumentSnapshot: a document a query found in the in-memory
// store, by id.
package com.google.firebase.firestore;

public class DocumentSnapshot {
    private final String id;

    DocumentSnapshot(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
