package com.gl.v100;

/** 配置键名 */
public class PrefKeys {
    /** 充值页优惠活动时间 */
    public static final String RECHARGE_TIME = "jkey_recharge_time";
    /** 充值页优惠活动内容 */
    public static final String RECHARGE_CONTENT = "jkey_recharge_content";
}
