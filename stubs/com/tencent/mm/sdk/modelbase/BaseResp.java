// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (not served); called members only.
package com.tencent.mm.sdk.modelbase;

/** 微信的应答，errCode 0 为成功 */
public abstract class BaseResp {
	public int errCode;
}
