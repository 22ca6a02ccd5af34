// Stand-in for Firebase App Indexing, which no registry here serves: builds an Indexable.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.Indexable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    protected IndexableBuilder(String type) {
        properties.put("type", type);
    }

    public T setName(String name) {
        return set("name", name);
    }

    public T setImage(String url) {
        return set("image", url);
    }

    public T setUrl(String url) {
        return set("url", url);
    }

    public T setDescription(String description) {
        return set("description", description);
    }

    /**
     * Refuses an empty key and an empty list of items, or one with a missing item.
     */
    public T put(String key, Indexable... values) throws FirebaseAppIndexingInvalidArgumentException {
        if (key == null || key.isEmpty()) {
            throw new FirebaseAppIndexingInvalidArgumentException("empty key");
        }
        if (values == null || values.length == 0 || Arrays.asList(values).contains(null)) {
            throw new FirebaseAppIndexingInvalidArgumentException("no items under " + key);
        }
        return set(key, Arrays.asList(values));
    }

    public final Indexable build() {
        return new Indexable(properties);
    }

    @SuppressWarnings("unchecked")
    private T set(String key, Object value) {
        properties.put(key, value);
        return (T) this;
    }
}
