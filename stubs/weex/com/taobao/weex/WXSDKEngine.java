// Stand-in for the Weex SDK (not served by any registry): only the module base class that the
// liveness plug-in extends.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
