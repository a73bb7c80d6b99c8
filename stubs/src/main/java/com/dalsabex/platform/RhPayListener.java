// Stand-in for the platform's billing callback that Yueyou sets.
package com.dalsabex.platform;

public interface RhPayListener {

    void onSuccess();

    void onFailed(String errorMsg);

    void onCancel();
}
