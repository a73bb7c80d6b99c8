// Stand-in for the platform's exit-dialog callback that Yueyou sets.
package com.dalsabex.platform;

public interface RhExitListener {

    void onSuccess();

    void onFailed(String errorMsg);
}
