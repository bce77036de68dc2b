// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served); called members only.
package com.tencent.mm.sdk.modelbase;

/** 微信发来的请求 */
public abstract class BaseReq {
	/** 请求类型 */
	public abstract int getType();
}
