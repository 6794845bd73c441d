// Stand-in for Cloud Firestore's CollectionReference: one collection of the in-memory store.
// add() stores the object's properties under a new random id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.emptyList(), Long.MAX_VALUE);
    }

    public Task<DocumentReference> add(Object data) {
        try {
            String id = firestore.add(collectionPath, FirebaseFirestore.toFields(data));
            return Tasks.forResult(new DocumentReference(firestore, collectionPath, id));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath, documentPath);
    }
}
