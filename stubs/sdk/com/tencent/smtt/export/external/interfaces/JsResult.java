// Stand-in for the X5 JavaScript dialog result (com.tencent.smtt.export.external.interfaces.JsResult);
// WebChromeClient hands it on to Android's own JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
