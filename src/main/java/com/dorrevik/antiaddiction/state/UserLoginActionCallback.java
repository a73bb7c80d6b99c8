/*
 * Handles the reply to the user login action report by copying the returned logoutId, converted to
 * a string, onto the BusinessContext it was built with. Failures are only logged, and null,
 * non-200 or data-less replies leave logoutId unchanged.
 */
package com.dorrevik.antiaddiction.state;

import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.UserLoginActionTO;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.LogUtil;

import java.lang.reflect.Type;

class UserLoginActionCallback extends GsonHttpCallback<BaseTO<UserLoginActionTO>> {

    final BusinessContext businessContext;

    /**
     * The response type must describe BaseTO<UserLoginActionTO> for Gson to build the result;
     * reportUserLoginAction passes such a TypeToken.
     */
    UserLoginActionCallback(BusinessContext businessContext, Type responseType) {
        super(responseType);
        this.businessContext = businessContext;
    }

    @Override
    public void onFailure(int errCode, String msg) {
        LogUtil.d("businessCtx", "reportUserLoginAction failed." + errCode + "," + msg);
    }

    @Override
    public void onSuccess(BaseTO<UserLoginActionTO> result) {
        if(result == null) {
            return;
        }
        if(result.getCode() != 200) {
            return;
        }
        UserLoginActionTO userLoginActionTO = result.getData();
        if(userLoginActionTO != null) {
            // String.valueOf turns the id into text, for example 42 becomes "42"; later
            // online-time and logout requests send this value.
            businessContext.logoutId = String.valueOf(userLoginActionTO.getLogoutId());
        }
    }
}
