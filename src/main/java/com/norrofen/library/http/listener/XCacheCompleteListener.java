/*
 * Two-outcome callback: onError gets a list of error models, and onSuccess carries no data.
 */
package com.norrofen.library.http.listener;

import com.norrofen.library.app.err.XErrorModel;

import java.util.List;

public interface XCacheCompleteListener {

    void onError(List<XErrorModel> errList);

    void onSuccess();
}
