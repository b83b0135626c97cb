/*
 * Stand-in for the Facebook Android SDK's ShareOpenGraphAction, written for this project (not the
 * SDK's code): an Open Graph action of a type, with the objects it acts on.
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final LinkedHashMap<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(String actionType, LinkedHashMap<String, ShareOpenGraphObject> objects) {
        this.actionType = actionType;
        this.objects = objects;
    }

    @Override
    public String toString() {
        return actionType + "\n" + objects;
    }

    String getActionType() {
        return actionType;
    }

    ShareOpenGraphObject getObject(String key) {
        return objects.get(key);
    }

    public static final class Builder {
        private String actionType;
        private final LinkedHashMap<String, ShareOpenGraphObject> objects = new LinkedHashMap<String, ShareOpenGraphObject>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, new LinkedHashMap<String, ShareOpenGraphObject>(objects));
        }
    }
}
