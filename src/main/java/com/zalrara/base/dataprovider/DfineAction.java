package com.zalrara.base.dataprovider;

/** 版本与渠道常量 */
public class DfineAction {
    /** 客户端版本 */
    public static final String v = "1.0.0";
    /** 默认邀请（渠道）码 */
    public static final String invite = "0";
}
