// Stand-in for the platform's init callback that Yueyou sets.
package com.dalsabex.platform;

public interface RhInitListener {

    void onSuccess();

    void onFailed(String errorMsg);
}
