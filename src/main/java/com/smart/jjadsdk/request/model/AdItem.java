/*
 * Turns the ad server's JSON answer into AdItem objects. parseAdList reads the envelope, builds
 * one AdInfo per ad from that ad's keys, collects its material urls and copies the answer's
 * request id onto every item. Missing keys never fail the parse; they become 0, an empty string or
 * an empty list. Text that is not a JSON object throws JSONException to the caller.
 */
package com.smart.jjadsdk.request.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the ad server's answer. The answer is
 * {"code":0,"msg":"","request_id":"...","ads":[{...}]}; each ad's keys are the snake_case names of
 * the AdInfo getters, plus "materials": [{"url":"..."}]. A non-zero code gives one item that
 * carries only the code, the message and the request id.
 */
public class AdItem {
    /**
     * Null on the error item that a non-zero code produces; set on every ad item.
     */
    private AdInfo mAdInfo;
    /**
     * Starts empty, so an ad without materials, and the error item, both return an empty list
     * rather than null.
     */
    private List<Material> mMaterials = new ArrayList<>();
    private String mRequestId;
    /**
     * Stays 0 on every ad item; only the error item carries the server's non-zero code.
     */
    private int mErrorCode;
    private String mErrorMsg;

    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    public List<Material> getMaterials() {
        return mMaterials;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public static List<AdItem> parseAdList(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        List<AdItem> adItems = new ArrayList<>();
        // A missing code reads as 0 and counts as success. With {"code":5,"msg":"busy"} the result
        // is a single item with code 5, message "busy", request id "" and a null AdInfo.
        int code = answer.optInt("code");
        if (code != 0) {
            AdItem errorItem = new AdItem();
            errorItem.mErrorCode = code;
            errorItem.mErrorMsg = answer.optString("msg");
            errorItem.mRequestId = answer.optString("request_id");
            adItems.add(errorItem);
            return adItems;
        }
        // Example: {"code":0,"request_id":"r","ads":[{"ad_type":1,"materials":[{"url":"u"}]}]}
        // gives one item with adType 1, one material "u" and request id "r". A missing ads array
        // gives an empty list.
        JSONArray ads = answer.optJSONArray("ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            // getJSONObject throws when an element is not an object, which fails the whole parse
            // rather than skipping this one ad.
            JSONObject ad = ads.getJSONObject(i);
            AdItem adItem = new AdItem();
            // Every item carries the request id of the whole answer, for example "req-1" on each
            // item of an answer built by AdServer.answerOf.
            adItem.mRequestId = answer.optString("request_id");
            adItem.mAdInfo = new AdInfo(ad);
            JSONArray materials = ad.optJSONArray("materials");
            for (int j = 0; materials != null && j < materials.length(); j++) {
                // A material without a url key gets the url "".
                adItem.mMaterials.add(new Material(materials.getJSONObject(j).optString("url")));
            }
            adItems.add(adItem);
        }
        return adItems;
    }

    /**
     * A null array gives an empty list. Each element is read with optString, so numbers come back
     * as their text.
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Its constructor is package-private, so outside code only reads materials that parsing has
     * built.
     */
    public static class Material {
        private String mUrl;

        Material(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * adType is the card layout: 1 big image, 2 three images, 3 image on the right, 4 mini, 5
     * image on the left. interactionType 2 downloads an app, 3 asks the click-through url first.
     * url is the download or click-through url, webUrl the landing page.
     */
    public static class AdInfo {
        private int mAdType;
        private int mInteractionType;
        private int mMacroType;
        private String mTitle;
        private String mImageUrl;
        private String mUrl;
        private String mDeeplink;
        private String mWebUrl;
        private String mPackageName;
        private String mAppName;
        private String mAdCp;
        private List<String> mShowUrls;
        private List<String> mInstallUrls;
        private List<String> mClickParams;
        private List<String> mClickMonitors;
        private List<String> mDownloadStartMonitors;
        private List<String> mDownloadFinishMonitors;
        private List<String> mExtraStatusMonitors;
        private List<String> mPendingStartMonitors;
        private List<String> mAppOpenMonitors;
        private List<String> mDeeplinkMonitors;
        private List<String> mDeeplinkSuccessMonitors;
        private List<String> mDeeplinkFinishMonitors;
        private List<String> mDeeplinkFailMonitors;
        private List<String> mDeeplinkErrorMonitors;

        /**
         * No fallback is passed to optInt or optString, so an absent key leaves int fields at 0
         * and string fields at "". toList keeps every list field non-null.
         */
        AdInfo(JSONObject ad) {
            mAdType = ad.optInt("ad_type");
            mInteractionType = ad.optInt("interaction_type");
            mMacroType = ad.optInt("macro_type");
            mTitle = ad.optString("title");
            mImageUrl = ad.optString("image_url");
            mUrl = ad.optString("url");
            mDeeplink = ad.optString("deeplink");
            mWebUrl = ad.optString("web_url");
            mPackageName = ad.optString("package_name");
            mAppName = ad.optString("app_name");
            mAdCp = ad.optString("ad_cp");
            mShowUrls = toList(ad.optJSONArray("show_urls"));
            mInstallUrls = toList(ad.optJSONArray("install_urls"));
            mClickParams = toList(ad.optJSONArray("click_params"));
            mClickMonitors = toList(ad.optJSONArray("click_monitors"));
            mDownloadStartMonitors = toList(ad.optJSONArray("download_start_monitors"));
            mDownloadFinishMonitors = toList(ad.optJSONArray("download_finish_monitors"));
            mExtraStatusMonitors = toList(ad.optJSONArray("extra_status_monitors"));
            mPendingStartMonitors = toList(ad.optJSONArray("pending_start_monitors"));
            mAppOpenMonitors = toList(ad.optJSONArray("app_open_monitors"));
            mDeeplinkMonitors = toList(ad.optJSONArray("deeplink_monitors"));
            mDeeplinkSuccessMonitors = toList(ad.optJSONArray("deeplink_success_monitors"));
            mDeeplinkFinishMonitors = toList(ad.optJSONArray("deeplink_finish_monitors"));
            mDeeplinkFailMonitors = toList(ad.optJSONArray("deeplink_fail_monitors"));
            mDeeplinkErrorMonitors = toList(ad.optJSONArray("deeplink_error_monitors"));
        }

        public int getAdType() {
            return mAdType;
        }

        public int getInteractionType() {
            return mInteractionType;
        }

        public int getMacroType() {
            return mMacroType;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * The only setter on AdInfo, so url is the one field a caller can replace after parsing.
         */
        public void setUrl(String url) {
            mUrl = url;
        }

        public String getDeeplink() {
            return mDeeplink;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getAppName() {
            return mAppName;
        }

        public String getAdCp() {
            return mAdCp;
        }

        public List<String> getShowUrls() {
            return mShowUrls;
        }

        public List<String> getInstallUrls() {
            return mInstallUrls;
        }

        public List<String> getClickParams() {
            return mClickParams;
        }

        public List<String> getClickMonitors() {
            return mClickMonitors;
        }

        public List<String> getDownloadStartMonitors() {
            return mDownloadStartMonitors;
        }

        public List<String> getDownloadFinishMonitors() {
            return mDownloadFinishMonitors;
        }

        public List<String> getExtraStatusMonitors() {
            return mExtraStatusMonitors;
        }

        public List<String> getPendingStartMonitors() {
            return mPendingStartMonitors;
        }

        public List<String> getAppOpenMonitors() {
            return mAppOpenMonitors;
        }

        public List<String> getDeeplinkMonitors() {
            return mDeeplinkMonitors;
        }

        public List<String> getDeeplinkSuccessMonitors() {
            return mDeeplinkSuccessMonitors;
        }

        public List<String> getDeeplinkFinishMonitors() {
            return mDeeplinkFinishMonitors;
        }

        public List<String> getDeeplinkFailMonitors() {
            return mDeeplinkFailMonitors;
        }

        public List<String> getDeeplinkErrorMonitors() {
            return mDeeplinkErrorMonitors;
        }
    }
}
