/*
 * Stand-in for the Facebook Android SDK's ShareOpenGraphContent, written for this project (not
 * the SDK's code): an Open Graph story, shown through the action's object named by the preview
 * property.
 */
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }

    @Override
    public String toString() {
        return action.getActionType() + "\n" + action.getObject(previewPropertyName);
    }

    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(previewPropertyName, action);
        }
    }
}
