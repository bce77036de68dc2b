/*
 * Long-click handler for delete keys on three screens, and the constructor used decides the
 * target. onLongClick checks the dial fragment first, then the contacts fragment, then the
 * keyboard activity.
 */
package com.gl.v100;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zalrara.base.activity.login.KeyBoardActivity;
import com.zalrara.base.fragment.KcContactsListFragment;
import com.zalrara.base.fragment.KcDialFragment;

/** 长按删除键清空输入：拨号页、联系人页的搜索框、绑定页的数字键盘 */
public class DeleteLongClickListener implements View.OnLongClickListener {
	private KcDialFragment dialFragment;
	private KcContactsListFragment contactsFragment;
	private EditText input;
	private KeyBoardActivity keyboard;

	public DeleteLongClickListener(KcDialFragment fragment) {
		this.dialFragment = fragment;
	}

	/** input 为空时清空联系人页的搜索框 */
	public DeleteLongClickListener(KcContactsListFragment fragment, EditText input) {
		this.contactsFragment = fragment;
		this.input = input;
	}

	public DeleteLongClickListener(KeyBoardActivity keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public boolean onLongClick(View v) {
		if (dialFragment != null) {
			// 与删掉最后一位相同的收尾：清空搜索结果、恢复提示文字
			KcDialFragment.dialInput.setText("");
			KcDialFragment.pressKeyOf(dialFragment, KeyEvent.KEYCODE_DEL);
		} else if (contactsFragment != null) {
			(input != null ? input : KcContactsListFragment.getKeywordInput(contactsFragment)).setText("");
		} else {
			// The keyboard screen consumes the long press only when the activity's long-click flag
			// is on and an edit text exists; otherwise returning false leaves the event
			// unconsumed.
			if (!keyboard.isLong_click_flag() || keyboard.getEdittext() == null) {
				return false;
			}
			keyboard.getEdittext().setText("");
		}
		return true;
	}
}
