package com.dorrevik.antiaddiction.data;

/**
 * Reply data of api/collection/postCharge; the SDK reads only the code.
 */
public class PostChargeTO {
}
