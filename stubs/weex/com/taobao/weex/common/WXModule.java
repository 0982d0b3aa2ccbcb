// Stand-in for the Weex SDK (not served by any registry): the base of a native module. The host
// sets mWXSDKInstance and hands on the results of activities that a module started.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
