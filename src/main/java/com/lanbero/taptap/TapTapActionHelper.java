/*
 * Wraps TapTap SDK calls for the action handler: opening the game's TapTap page through a deep
 * link, sharing local images to TapTap, and driving the moment panel. Sharing runs as a fixed
 * chain. Image paths from the action's extra map are moved into a TapTapShare folder under the app
 * cache and turned into URIs. Those URIs go to the share builder, and the result code is written
 * back into the same action's meta. Every call reads its context and app id from the AppSDK
 * singleton.
 */
package com.lanbero.taptap;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;
import com.tapsdk.moment.TapMoment;
import com.taptap.share.TapTapShareBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TapTapActionHelper {
    /**
     * Created lazily on first getTapTapHelper call; the constructor is public, so this only shares
     * one instance among callers that use the getter.
     */
    private static TapTapActionHelper tapTapActionHelper;
    public TapTapActionHelper(){}

    public static TapTapActionHelper getTapTapHelper(){
        if(tapTapActionHelper == null){
            tapTapActionHelper = new TapTapActionHelper();
        }
        return tapTapActionHelper;
    }


    /**
     * Builds 12 characters, each picked from the 62 letters and digits; floor(random() * 62) stays
     * within 0..61 because random() is always below 1.
     */
    private String generateRandomString() {
        final String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] text=str.toCharArray();
        int count = 12;
        int len = text.length;
        StringBuilder r = new StringBuilder();
        for(int i = 0; i < count; i++) {
            int index = (int) Math.floor(Math.random() * len);
            r.append(text[index]);
        }
        return r.toString();
    }
    /**
     * Six digits of year, month and day formatted in the GMT+8 zone, followed by 12 random
     * characters, so 18 characters in all.
     */
    private String generateSessionId() {
        DateFormat df = new SimpleDateFormat("yyMMdd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String date = df.format(new Date());
        return date + generateRandomString();
    }

    public void skipTaptap() {
        String sessionId = generateSessionId();
        try {
            Uri uri =Uri.parse(String.format("taptap://taptap.com/app?app_id=%s&opener=TapSDK&open_feat=toUpdate&open_mch=coop&sess_id=%s", AppSDK.getInstance().getAppSDKConfig().TapTapAPPID, sessionId));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setFlags replaces any existing flags, so no-animation is the only flag on this
            // intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppSDK.getInstance().actContext.startActivity(intent);
        } catch (Exception e) {
            Log.i("tapdev", "initView: " + e.getMessage());
        }
    }

    private Uri getUri(String filePath) {
        File file = new File(filePath);
        Uri uri = null;
        if(file.exists()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(AppSDK.getInstance().actContext, AppSDK.getInstance().actContext.getPackageName() + ".fileProvider", file);
            }else {
                uri = Uri.fromFile(file);
            }
        }

        return uri;
    }

    /**
     * Hands each path to Utils.moveFile with a new path under cacheDir/TapTapShare and keeps only
     * the new paths whose move reports success. Failed entries are dropped without notice, so the
     * result can be shorter than the input or empty, and callers must check it.
     */
    private ArrayList<String> moveFileToCacheDir(ArrayList<String> filePathList){
        ArrayList<String> newImagePathList = new ArrayList<>();
        String cachePath = AppSDK.getInstance().actContext.getCacheDir().getAbsolutePath();
        File tapShareFile = new File(cachePath, "TapTapShare");
        // The mkdirs result is only logged, not checked.
        if(!tapShareFile.exists()){
            boolean mkdirs = tapShareFile.mkdirs();
            Log.i("taptap", "moveFileToCacheDir:" + mkdirs);
        }
        for (int i = 0; i < filePathList.size(); i++) {
            String originImagePath = filePathList.get(i);
            // Name is random() times the current millis, truncated to long; for example 0.25 and
            // 4,000,000 give 1000000share.png. The .png suffix is used whatever the source format.
            String  shareName = (long)(Math.random()*System.currentTimeMillis()) + "share.png";
            String newImagePath =  tapShareFile.getAbsolutePath()+"/"+shareName;
            boolean isSuc = Utils.moveFile(originImagePath, newImagePath);
            if(isSuc){
                newImagePathList.add(newImagePath);
            }
        }
        return newImagePathList;
    }

    /**
     * Keeps the input order and skips paths for which getUri returned null because the file was
     * missing.
     */
    private ArrayList<Uri> getImagePathList(ArrayList<String> filePathList){
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            Uri uri = getUri(filePath);
            if(uri != null){
                uris.add(uri);
            }
        }
        return uris;
    }


    /**
     * meta is replaced first with errCode -99, and that code remains if an exception is thrown; in
     * that case only errMsg changes. -98 means no image paths were given. -97 means no URI
     * survived the move and lookup steps. Otherwise the code returned by the TapTap share call is
     * stored. The same action object is returned so the caller can reply with it.
     */
    public Action shareToTaptap(Action action){
        action.meta = new Action.ActionMeta();
        action.meta.errCode = -99;
        try {
            ArrayList<String> imagePaths = SafeMap.transformTo(action.extra, "imagePaths", new ArrayList<String>());
            String title = SafeMap.transformTo(action.extra, "title", "");
            String hashTag = SafeMap.transformTo(action.extra, "hashTag", "");
            String content = SafeMap.transformTo(action.extra, "content", "");
            String groupLabelId = SafeMap.transformTo(action.extra, "groupLabelId", "");
            if(imagePaths.isEmpty()){
                action.meta.errCode = -98;
                action.meta.errMsg = "ImagePaths is Empty !!!";
                return action;
            }
            ArrayList<String> newImagePathList = moveFileToCacheDir(imagePaths);
            ArrayList<Uri> uris = getImagePathList(newImagePathList);
            if(uris.isEmpty()){
                action.meta.errCode = -97;
                action.meta.errMsg = "Uri is Empty !!!";
                return action;
            }
            // The moved files go in as footer images, and the configured app id is passed along
            // with the caller's text fields.
            int errCode = new TapTapShareBuilder()
                    .addTitle(title)
                    .addContents(content)
                    .addHashtagIds(hashTag)
                    .addAppId(AppSDK.getInstance().getAppSDKConfig().TapTapAPPID)
                    .addGroupLabelId(groupLabelId)
                    .addFooterImageUrls(uris)
                    .build()
                    .share(AppSDK.getInstance().actContext);
            action.meta.errCode = errCode;
        } catch (Exception e){
            action.meta.errMsg = e.getMessage();
        }

        return action;
    }

    /**
     * 跳转到官频
     */
    public void skipToTaptapDynamic(Action action){
        // Dispatches on the "dynamic" extra against the four constants below, and an unmatched
        // value does nothing. These constants are usable as case labels because they are final
        // Strings initialised with literals, which makes them constant expressions even though
        // they are instance fields.
        String dynamic = SafeMap.transformTo(action.extra, "dynamic", "");
        switch (dynamic){
            case OPEN_DYNAMIC:
                TapMoment.open(TapMoment.ORIENTATION_PORTRAIT);
                break;
            case REQUEST_DYNAMIC:
                TapMoment.fetchNotification();
                break;
            // Opens the scene page directly with a single scene_id parameter, read from the extra
            // with an empty-string default.
            case ENTRE_DYNAMIC_SCENE:
                Map<String, String> map = new HashMap<>();
                String scene_id = SafeMap.transformTo(action.extra, "scene_id", "");
                map.put("scene_id", scene_id);
                TapMoment.directlyOpen(TapMoment.ORIENTATION_DEFAULT,"tap://moment/scene/",map);
                break;
            case CLOSE_DYNAMIC_SCENE:
                TapMoment.close();
                break;
        }
    }

    /**
     * Values accepted in the "dynamic" extra by skipToTaptapDynamic.
     */
    public final String OPEN_DYNAMIC = "open_dynamic";
    public final String REQUEST_DYNAMIC = "request_dynamic";
    public final String ENTRE_DYNAMIC_SCENE = "entre_dynamic_scene";
    public final String CLOSE_DYNAMIC_SCENE = "close_dynamic_scene";
}
