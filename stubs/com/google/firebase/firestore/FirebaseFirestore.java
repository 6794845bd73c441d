// Stand-in for Cloud Firestore: a working in-memory document store, one per process. Each
// collection holds documents by id; a document is a map of the stored object's properties (its
// public fields and getters, as Firestore maps objects). Nothing leaves the process.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps documents only in this process's memory and answers at once. Stored values keep their Java
 * types, and nested objects are not turned into maps, unlike Firestore, which stores whole numbers
 * as Long. So a filter on Integer 5 misses a value stored from a long getter here.
 */
public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Collection name to documents, each kept by id in id order, as Firestore returns them. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Random random = new SecureRandom();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized String add(String collectionPath, Map<String, Object> fields) {
        TreeMap<String, Map<String, Object>> documents = documents(collectionPath);
        String id;
        do {
            StringBuilder builder = new StringBuilder(20);
            for (int i = 0; i < 20; i++) {
                builder.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            }
            id = builder.toString();
        } while (documents.containsKey(id));
        documents.put(id, fields);
        return id;
    }

    synchronized void set(String collectionPath, String id, Map<String, Object> fields) {
        documents(collectionPath).put(id, fields);
    }

    synchronized List<DocumentSnapshot> find(String collectionPath, List<Map.Entry<String, Object>> filters, long limit) {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(collectionPath).entrySet()) {
            if (found.size() >= limit) {
                break;
            }
            if (matches(document.getValue(), filters)) {
                found.add(new DocumentSnapshot(document.getKey()));
            }
        }
        return found;
    }

    private TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    private static boolean matches(Map<String, Object> fields, List<Map.Entry<String, Object>> filters) {
        for (Map.Entry<String, Object> filter : filters) {
            if (!fields.containsKey(filter.getKey()) || !Objects.equals(fields.get(filter.getKey()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** The object's properties as a document: a map's entries, or its public fields and getters. */
    static Map<String, Object> toFields(Object data) throws ReflectiveOperationException {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                // Map keys become text through String.valueOf, where Firestore rejects keys that
                // are not strings.
                fields.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return fields;
        }
        for (Field field : data.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field.get(data));
            }
        }
        for (Method method : data.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                property = name.substring(2);
            } else {
                continue;
            }
            fields.put(propertyName(property), method.invoke(data));
        }
        return fields;
    }

    /** "PhoneNo" gives "phoneNo", "URL" gives "url": the leading capitals in lower case. */
    private static String propertyName(String accessorSuffix) {
        char[] chars = accessorSuffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
