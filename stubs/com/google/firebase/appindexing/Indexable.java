// Stand-in for Firebase App Indexing, which no registry here serves: one item of the index.
package com.google.firebase.appindexing;

import com.google.firebase.appindexing.builders.IndexableBuilder;

import java.util.Map;

public final class Indexable {
    final String url;
    private final String properties;

    /** Made by IndexableBuilder.build() from the properties that it was given. */
    public Indexable(Map<String, Object> properties) {
        this.url = (String) properties.get("url");
        this.properties = properties.toString();
    }

    @Override
    public String toString() {
        return properties;
    }

    public static final class Builder extends IndexableBuilder<Builder> {
        public Builder(String type) {
            super(type);
        }
    }
}
