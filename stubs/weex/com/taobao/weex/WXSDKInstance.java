// Stand-in for the Weex SDK (not served by any registry): the instance a module runs in, made
// from the host's Context. Only the members the plug-ins call.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
