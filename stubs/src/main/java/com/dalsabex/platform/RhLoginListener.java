// Stand-in for the platform's sign-in callback that Yueyou sets.
package com.dalsabex.platform;

import com.dalsabex.RhToken;

public interface RhLoginListener {

    void onSuccess(RhToken rhToken);

    void onFailed(String errorMsg);

    void onCancel();
}
