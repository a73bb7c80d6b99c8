/*
 * Holds the proxy endpoints for account login, token login and payment creation, all built on one
 * base address.
 */
package com.game.mix.sdk.define;

public class GlobalDefine {

    private static String proxy3sdk = "https://sdk-proxy.example";

    public static String jh_login_url = proxy3sdk+"/fire-3sdk/api/account/login";
    public static String jh_token_login_url = proxy3sdk+"/fire-3sdk/api/account/tokenLogin";
    public static String jh_pay_url = proxy3sdk+"/fire-3sdk/payment/create";

}
