/*
 * Message center screen. It shows the list held in the static InformationMessages.messages in a
 * ListView inside an MMPullDownView. The scroll, touch, pull and header helpers receive this
 * activity and use the static accessors to reach its private state. On create, loadRichMessages
 * either requests new messages from the server or calls updateList, which fills the list or asks
 * InformationMessages for a page. Results arrive as handler codes and broadcasts. The static
 * pageIndex, scrollMode and exiting outlive this instance, and onStop resets them only when the
 * user leaves through back.
 */
package com.zalrara.base.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.InfoBottomListener;
import com.gl.v100.InfoHeaderRunnable;
import com.gl.v100.InfoRefreshListener;
import com.gl.v100.InfoScrollListener;
import com.gl.v100.InfoTopListener;
import com.gl.v100.InfoTouchListener;
import com.gl.v100.InformationAdapter;
import com.gl.v100.InformationMessages;
import com.gl.v100.Logger;
import com.gl.v100.MessageCache;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.gl.v100.ToastHelper;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.fragment.KcMyselfFragment;
import com.tencent.mm.ui.MMPullDownView;
import com.tencent.mm.ui.OnListViewBottomListener;
import com.tencent.mm.ui.OnListViewTopListener;
import com.tencent.mm.ui.OnRefreshAdapterDataListener;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 描述：消息中心显示和处理类
 */
public class KcInformationActivity extends KcBaseActivity
{

	/** 说明：页码 **/
	public static int pageIndex = 1;

	/** 值为2时，更新列表后滚动到底部 */
	public static int scrollMode = 1;

	/**
	 * Set true by the back key and the left nav button, and cleared in onResume; onStop wipes the
	 * shared message state only while it is true.
	 */
	public static boolean exiting = false;

	private LinearLayout emptyLayout;

	/** 说明：显示的标题 **/
	public static String title = "";

	private ListView listView;

	/**
	 * Static accessors through which the Info* listener classes reach this activity's views,
	 * context and handler.
	 */
	public static ListView getListView(KcInformationActivity activity)
	{
		return activity.listView;
	}

	private MMPullDownView pullDownView;

	public static MMPullDownView getPullDownView(KcInformationActivity activity)
	{
		return activity.pullDownView;
	}

	public static Activity getActivityContext(KcInformationActivity activity)
	{
		return activity.mContext;
	}

	public static Handler getBaseHandler(KcInformationActivity activity)
	{
		return activity.mBaseHandler;
	}

	private InformationAdapter informationAdapter;

	protected ToastHelper toast;
	private Resources resources;
	/**
	 * Set from outside through setLoading; while true, handler code 100 skips refreshing the list.
	 */
	private boolean isLoading = false;
	/**
	 * Mirror of InformationMessages.messages held by the adapter. It is refilled with clear and
	 * addAll, so the adapter keeps the same list object.
	 */
	public ArrayList informationList = null;
	private View headerView;

	/**
	 * Created at field initialization, before onCreate, so these listeners receive this activity
	 * before any view exists.
	 */
	private AbsListView.OnScrollListener scrollListener = new InfoScrollListener(this);

	private View.OnTouchListener touchListener = new InfoTouchListener(this);

	/**
	 * 描述：初始化xml的各控件
	 */
	private void initViews()
	{
		emptyLayout = (LinearLayout) findViewById(R.id.ll_information_null);
		// The header is added to the ListView here, before updateList sets the adapter; case 10
		// later uses its height to place the scroll position.
		headerView = getLayoutInflater().inflate(R.layout.chatting_list_header, null);
		listView = (ListView) findViewById(R.id.bytc_another_info);
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(scrollListener);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);// 默认
		listView.setOnTouchListener(touchListener);
		listView.setKeepScreenOn(true);
		// Posted so InfoHeaderRunnable runs after the list has been laid out.
		listView.post(new InfoHeaderRunnable(this));

		registerForContextMenu(listView);

		// 顶部
		pullDownView = (MMPullDownView) findViewById(R.id.chatting_pull_down_view);
		pullDownView.setTopViewInitialize(true);
		pullDownView.setIsCloseTopAllowRefersh(false);
		pullDownView.setHasbottomViewWithoutscroll(false);
		pullDownView.setOnRefreshAdapterDataListener(refreshAdapterDataListener);
		pullDownView.setOnListViewTopListener(topListener);
		pullDownView.setOnListViewBottomListener(bottomListener);
	}

	/**
	 * 描述：显示监听
	 */
	private OnRefreshAdapterDataListener refreshAdapterDataListener = new InfoRefreshListener(this);

	private OnListViewBottomListener bottomListener = new InfoBottomListener(this);

	private OnListViewTopListener topListener = new InfoTopListener(this);

	public static void setLoading(KcInformationActivity activity, boolean isLoading)
	{
		activity.isLoading = isLoading;
	}

	/**
	 * 描述：解析并加载消息列表对象
	 */
	private void loadRichMessages()
	{
		// Count of new rich messages kept in preferences. With 0 or no value, the list is built
		// from what is already loaded.
		int no = PrefUtils.getInt(mContext, "jkey_richmessage_list_no", 0);
		if (no > 0)
		{
			// 消除黄点
			KcMyselfFragment.yellowDot.setVisibility(View.GONE);
			Logger.debug("KcInformationActivity", "走到了这里rn_list_num");// 新富消息条数
			// The count is reset before the request goes out, so a later visit does not request
			// the same batch again.
			PrefUtils.putInt(mContext, "jkey_richmessage_list_no", 0);
			loadProgressDialog(getResources().getString(R.string.information_activity_refresh));

			// The previous receiver is removed first, so only one receiver listens when it is
			// replaced.
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fourcall.action_information_ok");
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			Hashtable<String, String> values = new Hashtable<String, String>();
			values.put("group_id", PrefUtils.getString(mContext, "jkey_richmessage_groupid", "0"));
			values.put("sort_id", PrefUtils.getString(mContext, "jkey_richmessage_sortid", "0"));
			// group_id and sort_id come from preferences and default to "0". The request also
			// clears the new-message flag below.
			RequestManager.getInstance().sendRequest(this, "/rnms/msg_list", "uid", values,
					"com.kc.logic.query_richmsg_list");
			PrefUtils.putBoolean(mContext, "kc_is_new_richmessage", false);
		}
		else
		{
			updateList();
		}
	}

	/**
	 * 描述：更新页面
	 */
	private void updateList()
	{
		// With messages present, the first call builds the adapter over informationList; later
		// calls refill that same list and notify the adapter.
		if (InformationMessages.messages.size() > 0)
		{
			if (informationAdapter == null)
			{
				informationList.clear();
				informationList.addAll(InformationMessages.messages);
				// 如果没用实例化adapter就实例化
				informationAdapter = new InformationAdapter(mContext, informationList, mBaseHandler);
				listView.setAdapter(informationAdapter);
			}
			else
			{
				Logger.debug("KcInformationActivity", "删除后" + InformationMessages.messages.size());
				try
				{
					informationList.clear();
					informationList.addAll(InformationMessages.messages);
					informationAdapter.notifyDataSetChanged();// 提示绑定到新listview的adapter数据集更改。
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else
		{
			// messages is non-null on this path, because the size check above already read it, so
			// the offset is 0 here and page pageIndex is requested.
			int oldnum = InformationMessages.messages != null ? InformationMessages.messages.size() : 0; // 获取之前加载所有记录
			InformationMessages.loadMessages(mContext, mBaseHandler, oldnum, pageIndex);
		}

		// scrollMode 2 jumps to the last row; getCount includes the header view.
		if (scrollMode == 2)
		{
			listView.setSelection(listView.getCount());
		}

		// Closes the dialog opened by loadRichMessages; this also runs when no dialog was opened.
		dismissProgressDialog();
	}

	@Override
	protected void HandleLeftNavBtn()
	{
		// exiting must be set before finish so the following onStop clears the static message
		// state.
		exiting = true;
		finish();
	}

	/**
	 * 描述：处理通讯交互的消息
	 */
	@Override
	protected void handleBaseMessage(Message msg)
	{
		super.handleBaseMessage(msg);
		// Codes: 200 refreshes the list, 100 refreshes unless loading, 110 shows the empty view,
		// 210 reports a failed delete, and 10 loads another page.
		switch (msg.what)
		{

			case 200:
				updateList();
				break;
			case 110:// 无消息记录
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			case 100:
				if (!isLoading)
				{
					updateList();
				}
				break;
			case 210:// 删除消息失败
				this.toast.show(resources.getString(R.string.information_activity_delete_fail), Toast.LENGTH_SHORT);
				break;
			case 10:
				// The next page is fetched using the current message count as offset. If more than
				// one row was added, position addcount is placed below the header plus the pull
				// view's top area, keeping the earlier rows where they were. Otherwise position 1,
				// the first row after the header, is shown.
				int addcount = InformationMessages.loadMessages(mContext, mBaseHandler,
						InformationMessages.messages != null ? InformationMessages.messages.size() : 0, pageIndex);
				Logger.debug("KcInformationActivity", "count==================" + addcount);
				if (addcount > 1)
				{
					informationList.clear();
					informationList.addAll(InformationMessages.messages);
					informationAdapter.notifyDataSetChanged();
					listView.setSelectionFromTop(addcount, headerView.getHeight() + pullDownView.getTopViewHeight());
				}
				else
				{
					listView.setSelectionFromTop(1, pullDownView.getTopViewHeight());
				}
				break;
		}
	}

	/**
	 * 描述：广播的处理
	 */
	@Override
	protected void handleKcBroadcast(Context context, Intent intent)
	{
		super.handleKcBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.fourcall.action_information_ok".equals(action))
		{
			// 更新列表
			updateList();
		}
		// Runs for every broadcast action, not only information-ok, and selects the last message
		// index.
		listView.setSelection(InformationMessages.messages.size() - 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_information);
		// mContext is assigned before the toast helper and the preference reads use it.
		mContext = this;
		resources = getResources();
		this.toast = new ToastHelper(mContext);
		informationList = new ArrayList();
		initTitleNavBar();
		// 读取标题
		title = getIntent().getStringExtra("title");
		// Uses the intent's "title" extra when it is non-empty; otherwise it falls back to the
		// string resource. The extra is also kept in the static title.
		if (title != null && !"".equals(title))
		{
			mTitleTextView.setText(title);
		}
		else
		{
			mTitleTextView.setText(resources.getString(R.string.information_activity_title));
		}
		showLeftNavaBtn(R.drawable.kc_back);

		// If setup or the first load throws, the empty layout is shown in place of the list.
		try
		{
			initViews();
			// 加载消息
			loadRichMessages();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets exiting, finishes and returns false; other keys go to the base class.
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				exiting = true;
				finish();
				Logger.debug("KcInformationActivity", "----------onStop1----------------");
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared here so a stop caused by leaving the screen without back keeps the loaded pages.
		exiting = false;
	}

	@Override
	protected void onStop()
	{
		// Resets the page index, message list, cache, scroll mode and loading flag, so the next
		// visit starts from page 1.
		if (exiting)
		{
			Logger.debug("KcInformationActivity", "----------onStop2----------------");
			pageIndex = 1;
			InformationMessages.messages.clear();
			if (MessageCache.cache != null)
			{
				MessageCache.cache.clear();
			}
			scrollMode = 1;
			isLoading = false;
		}
		super.onStop();
	}
}
