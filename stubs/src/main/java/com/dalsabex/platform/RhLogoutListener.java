// Stand-in for the platform's sign-out callback that Yueyou sets.
package com.dalsabex.platform;

public interface RhLogoutListener {

    void onSuccess();

    void onFailed(String errorMsg);
}
