/*
 * Stand-in for the Facebook Android SDK's ShareOpenGraphObject, written for this project (not the
 * SDK's code): an Open Graph object, as named string and photo properties.
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps its properties in the order they were put and lists them as "key: value" lines in
 * toString(), but has no readers such as getString, unlike the SDK's class.
 */
public final class ShareOpenGraphObject {

    private final LinkedHashMap<String, Object> properties;

    private ShareOpenGraphObject(LinkedHashMap<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            text.append(property.getKey()).append(": ").append(property.getValue()).append('\n');
        }
        return text.toString();
    }

    public static final class Builder {
        private final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto photo) {
            properties.put(key, photo);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new LinkedHashMap<String, Object>(properties));
        }
    }
}
