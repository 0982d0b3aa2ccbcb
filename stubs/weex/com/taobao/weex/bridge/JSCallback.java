// Stand-in for the Weex SDK (not served by any registry): a script function that a module answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
