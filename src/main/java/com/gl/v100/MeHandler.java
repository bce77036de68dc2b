/*
 * Handles messages for the free-money "me" page in the same way as HelpHandler, passing the
 * activity to HelpHandler's constructor.
 */
package com.gl.v100;

import com.elrivik.freemoney.activity.KcFreeMoneyMeActivity;

/** 免费赚钱"我的"页的消息：与帮助页相同，打开分享对话框 */
public class MeHandler extends HelpHandler {

	public MeHandler(KcFreeMoneyMeActivity activity) {
		super(activity);
	}
}
