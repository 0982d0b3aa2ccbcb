/*
 * Bridges a Weex/uni-app JavaScript call to the native liveness screen. detect reads the JS
 * options, packs them into a Bundle under the "liveness" extra and starts LivenessMainActivity for
 * a result. onActivityResult turns that result into a JSON object and hands it to the callback
 * saved by detect. The callback field is shared between the two calls, so a second detect before
 * the result arrives replaces the first caller's callback.
 */
package com.torsatra.liveness.uniapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.torsatra.liveness.LivenessMainActivity;
import com.torsatra.liveness.util.LogUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class LivenessWXModule extends WXSDKEngine.DestroyableModule {

    private final static String TAG = "SDK";
    public String CONTENT = "content";
    public String ACTIONS = "actions";
    public String ACTIONSNUM = "actionsNum";

    public String SINGLEACTIONDETECTTIME = "singleActionDectTime";
    private static final int START_LIVE_DETECT = 99;


    /**
     * Set by detect and read by onActivityResult; it holds only the most recent caller.
     */
    private JSCallback mJsCallback;
    @Override
    public void destroy() {

    }

    @JSMethod(uiThread = true)
    public void detect(JSONObject options, JSCallback jsCallback) {
        // startActivityForResult needs an Activity, so with any other context the call returns
        // without starting the screen or calling back.
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }


        mJsCallback = jsCallback;
        LogUtil.log("content: " + (options.getString(CONTENT)));
        String actions = options.getString(ACTIONS);
        String actionsNum = options.getString(ACTIONSNUM);
        String singleActionDectTime = options.getString(SINGLEACTIONDETECTTIME);
        Intent intent = new Intent(mWXSDKInstance.getContext(), LivenessMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("actions",actions);
        bundle.putString("actionsNum",actionsNum);
        // An absent or empty per-action time is left out of the bundle, while actions and
        // actionsNum are always put, even when null.
        if (singleActionDectTime != null && singleActionDectTime.length() > 0) {
            bundle.putString("singleActionDectTime",singleActionDectTime);
        }
        intent.putExtra("liveness",bundle);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent,START_LIVE_DETECT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 99 ties the result to the screen started in detect; results with other
        // request codes are ignored.
        if (requestCode == START_LIVE_DETECT) {
            // Any non-OK result, such as a cancel, is reported as the string code "-1" with a
            // fixed message.
            if(resultCode != Activity.RESULT_OK){
                JSONObject result = new JSONObject();
                result.put("code","-1");
                result.put("msg", "失败");
                mJsCallback.invoke(result);

            } else if(data != null){
                Bundle result = data.getBundleExtra("result");
                String code = result.getString("code");
                String msg = result.getString("msg");
                String passImgPath = result.getString("passImgPath");
                String passFace = result.getString("passFace");
                LogUtil.log("code: "+ code + " msg: " + msg);
                JSONObject jsresult = new JSONObject();
                jsresult.put("code", code);
                jsresult.put("msg", msg);
                jsresult.put("passImgPath", passImgPath);
                jsresult.put("passFace", passFace);
                mJsCallback.invoke(jsresult);
            }
        }
    }
}
