// Stand-in for the platform's account-switch callback that Yueyou sets.
package com.dalsabex.platform;

import com.dalsabex.RhToken;

public interface RhSwitchAccountListener {

    void onSuccess(RhToken rhToken);

    void onFailed(String errorMsg);

    void onCancel();
}
