/*
 * Collects share parameters for TapTapShare. Each add method stores one key (app_id, contents,
 * fail_url, group_label_id, hashtag_ids or title) in a single JSONObject and returns this for
 * chaining. Image URIs are held as a separate list. build hands the builder itself to TapTapShare,
 * which reads the values only when share runs, so changes made after build still take effect.
 */
package com.taptap.share;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapShareBuilder {
    /**
     * 图片uri列表
     */
    private ArrayList<Uri> imageUris;
    /**
     * json参数集合
     */
    private JSONObject jsonParams = new JSONObject();

    /**
     * 添加app上的id参数
     */
    public TapTapShareBuilder addAppId(String appId) {
        try {
            jsonParams.put("app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加文本内容
     */
    public TapTapShareBuilder addContents(String contents) {
        try {
            jsonParams.put("contents", contents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加跳转失败的url
     */
    public TapTapShareBuilder addFailUrl(String failUrl) {
        try {
            jsonParams.put("fail_url", failUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加图片 uri列表
     */
    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> imageUris) {
        // The list is kept by reference rather than copied. The same list is both granted
        // permissions and attached as the stream extra.
        this.imageUris = imageUris;
        return this;
    }

    /**
     * 添加分组标签id
     */
    public TapTapShareBuilder addGroupLabelId(String labelId) {
        try {
            jsonParams.put("group_label_id", labelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加话题id
     */
    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        try {
            jsonParams.put("hashtag_ids", hashtagIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 添加标题
     */
    public TapTapShareBuilder addTitle(String title) {
        try {
            jsonParams.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 构建TapTapShare
     */
    public TapTapShare build() {
        return new TapTapShare(this);
    }

    /**
     * 获取插入app参数id值
     */
    public String getAppId() {
        try {
            // getString throws JSONException when app_id was never added, so in that case the
            // stack trace is printed and null is returned.
            return jsonParams != null ? jsonParams.getString("app_id") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取失败的h5 URL
     */
    public String getFailUrl() {
        try {
            // As with getAppId, a missing fail_url becomes null, which makes share fall back to
            // the store page built from the app id.
            return jsonParams != null ? jsonParams.getString("fail_url") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取图片 uri
     */
    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }

    /**
     * 获取 tapTap 分享的自定义参数
     */
    public String getTapParamsString() {
        return jsonParams == null? null: jsonParams.toString();
    }
}
