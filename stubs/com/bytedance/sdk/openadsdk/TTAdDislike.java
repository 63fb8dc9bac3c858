package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TT ad SDK's dislike (close) choice.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
