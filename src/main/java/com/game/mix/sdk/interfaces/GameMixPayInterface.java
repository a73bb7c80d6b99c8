package com.game.mix.sdk.interfaces;

/**
 * 服务端创建订单后回调订单号
 */
public interface GameMixPayInterface {

    void getOrderIdSuccess(String orderId);
}
