/*
 * Shows the contact list with a search field in its header, a custom digit keypad and an A–Z side
 * bar that jumps the list and briefly shows a floating letter hint. onActivityCreated takes the
 * inflated view and calls initViews, which wires the listeners, registers a receiver for two
 * refresh actions, starts ContactsListTask and adds the hint popup to the window manager. The rows
 * come from ContactCache.contacts through the static adapter: handleMessage what 0 reloads them
 * and what 1 shows a loading state, while filterContacts narrows or restores them and sets the
 * static filtering flag. Static forwarding methods give the listener and handler classes, each
 * built with this fragment, access to its private state and actions. onDestroy removes the popup
 * window and unregisters the receiver.
 */
package com.zalrara.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fourcall.R;
import com.gl.v100.CallHelper;
import com.gl.v100.ContactAdapter;
import com.gl.v100.ContactCache;
import com.gl.v100.ContactsListTask;
import com.gl.v100.ContactsRefreshReceiver;
import com.gl.v100.ContactsScrollListener;
import com.gl.v100.DeleteImageClickListener;
import com.gl.v100.DeleteLongClickListener;
import com.gl.v100.DigitClickListener;
import com.gl.v100.DigitHideClickListener;
import com.gl.v100.EmptyButtonClickListener;
import com.gl.v100.HideButtonListener;
import com.gl.v100.HideCharHintRunnable;
import com.gl.v100.KeywordTextWatcher;
import com.gl.v100.KeywordTouchListener;
import com.gl.v100.LetterBarTouchListener;
import com.gl.v100.MainHandlerCallback;
import com.gl.v100.MessageHandlerCallback;
import com.zalrara.base.item.KcContactItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KcContactsListFragment extends KcBaseFragment {
    /**
     * True while a non-empty keyword filter is applied and false after a reset. It is static, so
     * every instance shares it, and onActivityCreated clears it.
     */
    public static boolean filtering = false;
    /**
     * Static and replaced on each initViews call. filterContacts and handleMessage refill it from
     * ContactCache.contacts.
     */
    public static ContactAdapter adapter = null;
    /**
     * Recreated around MainHandlerCallback in each onActivityCreated. Because it is static, only
     * the most recently created fragment's handler is held.
     */
    public static Handler mainHandler;
    private ListView contactListView;
    private WindowManager windowManager;
    private EditText keywordInput;
    /**
     * Nine slots of the floating hint. Slot 4 holds the selected letter in white, slots 1–3 hold
     * up to three letters before it and slots 5–9 up to five after it, each colored with
     * CallHelper.getHintColor(distance + 1).
     */
    private TextView hintNum1, hintNum2, hintNum3, hintNum4, hintNum5, hintNum6, hintNum7, hintNum8, hintNum9;
    private String currentLetter;
    /**
     * Holds -100 until a side-bar letter is first highlighted, then the view id of the highlighted
     * letter, so its color can be reset on the next selection.
     */
    private int selectedLetterId;
    private InputMethodManager inputMethodManager;
    /**
     * Static, so the layout found by the most recent initViews is the one getKeyboardLayout
     * returns and handleMessage hides.
     */
    private static LinearLayout keyboardLayout;
    /**
     * Index into letters of the last selected letter. It keeps its previous value when a tag
     * matches no entry.
     */
    public int letterIndex;
    private ImageView deleteImage;
    private ScrollView emptyView;
    private Button emptyButton;
    private LinearLayout charHintLayout;
    private View fragmentView;

    public KcContactsListFragment() {
        contactListView = null;
        currentLetter = "A";
        // hintHandler is declared further down but assigned here. It posts hideCharHint after each
        // letter selection and is exposed through getMessageHandler.
        hintHandler = new Handler(new MessageHandlerCallback(this));
        selectedLetterId = -100;
        letterIndex = 0;
    }

    // Position of the first contact whose sort key starts with the given letter, or -1.
    private int indexOfLetter(ArrayList list, String letter) {
        // Each element must be a KcContactItem whose sortKey has at least one character, because
        // the loop casts it and reads charAt(0). An empty list returns -1 without looping.
        int size = list.size();
        for (int i = 0; i < size; i++)
            if (letter.equalsIgnoreCase((new StringBuilder(String.valueOf(((KcContactItem) list.get(i)).sortKey.charAt(0)))).toString()))
                return i;

        return -1;
    }

    /**
     * Runs for a side-bar letter view whose tag is one of the letters entries. It updates the
     * highlight, fills the hint popup around the letter, schedules the popup to hide and scrolls
     * the list.
     */
    private void onLetterSelected(View view) {
        MobclickAgent.onEvent(activity, "Con_Retrieval");
        currentLetter = (String) view.getTag();
        // Choosing "#" jumps to the top and un-colors the previous letter, but it leaves
        // selectedLetterId pointing at that view, so the next letter choice resets the same view
        // again.
        if ("#".equals(currentLetter)) {
            contactListView.setSelection(0);
        if(selectedLetterId != -100){
            TextView textView = (TextView) fragmentView.findViewById(selectedLetterId);
            textView.setTextColor(getResources().getColor(R.color.register_hint_text_bg));
        }
        } else {
	        	// The first highlight has no previous view to restore. Afterwards, the old view
	        	// goes back to register_hint_text_bg before the new view gets croci.
	        	if (selectedLetterId == -100) {
		        selectedLetterId = view.getId();
		        TextView textView = (TextView) fragmentView.findViewById(selectedLetterId);
		        textView.setTextColor(getResources().getColor(R.color.croci));
		    } else {
		    	TextView textView = (TextView) fragmentView.findViewById(selectedLetterId);
		    	textView.setTextColor(getResources().getColor(R.color.register_hint_text_bg));
		    	
		        selectedLetterId = view.getId();
		        TextView textView1 = (TextView) fragmentView.findViewById(selectedLetterId);
		        textView1.setTextColor(getResources().getColor(R.color.croci));
            }
        }
        int i;
        // A linear scan gives the position in letters. For example, tag "C" yields letterIndex 3.
        for (i = 0; i < letters.length; i++)
            if (currentLetter.equals(letters[i]))
                letterIndex = i;

        // The branches fill only the slots that fall inside letters, bounded by 0 and 26. Indices
        // 0–2 have fewer than three letters before them, so they hide slots 1–3 as needed and let
        // showSixHints fill slots 4–9. Indices 22–26 have fewer than five after them, so they hide
        // or fill slots 5–9 and let showThreeHints fill slots 1–4.
        if (letterIndex == 2) {
            hintNum1.setVisibility(View.GONE);
            hintNum2.setVisibility(View.VISIBLE);
            hintNum3.setVisibility(View.VISIBLE);
            hintNum2.setText(letters[letterIndex - 2]);
            hintNum2.setTextColor(CallHelper.getHintColor(3));
            hintNum3.setText(letters[letterIndex - 1]);
            hintNum3.setTextColor(CallHelper.getHintColor(2));
            showSixHints();
        } else if (letterIndex == 1) {
            hintNum1.setVisibility(View.GONE);
            hintNum2.setVisibility(View.GONE);
            hintNum3.setVisibility(View.VISIBLE);
            hintNum3.setText(letters[letterIndex - 1]);
            hintNum3.setTextColor(CallHelper.getHintColor(2));
            showSixHints();
        } else if (letterIndex == 0) {
            hintNum1.setVisibility(View.GONE);
            hintNum2.setVisibility(View.GONE);
            hintNum3.setVisibility(View.GONE);
            showSixHints();
        } else if (letterIndex == 26) {
            hintNum5.setVisibility(View.GONE);
            hintNum6.setVisibility(View.GONE);
            hintNum7.setVisibility(View.GONE);
            hintNum8.setVisibility(View.GONE);
            hintNum9.setVisibility(View.GONE);
            showThreeHints();
        } else if (letterIndex == 25) {
            hintNum5.setVisibility(View.VISIBLE);
            hintNum6.setVisibility(View.GONE);
            hintNum7.setVisibility(View.GONE);
            hintNum8.setVisibility(View.GONE);
            hintNum9.setVisibility(View.GONE);
            hintNum5.setText(letters[letterIndex + 1]);
            hintNum5.setTextColor(CallHelper.getHintColor(2));
            showThreeHints();
        } else if (letterIndex == 24) {
            hintNum5.setVisibility(View.VISIBLE);
            hintNum6.setVisibility(View.VISIBLE);
            hintNum7.setVisibility(View.GONE);
            hintNum8.setVisibility(View.GONE);
            hintNum9.setVisibility(View.GONE);
            hintNum5.setText(letters[letterIndex + 1]);
            hintNum5.setTextColor(CallHelper.getHintColor(2));
            hintNum6.setText(letters[letterIndex + 2]);
            hintNum6.setTextColor(CallHelper.getHintColor(3));
            showThreeHints();
        } else if (letterIndex == 23) {
            hintNum5.setVisibility(View.VISIBLE);
            hintNum6.setVisibility(View.VISIBLE);
            hintNum7.setVisibility(View.VISIBLE);
            hintNum8.setVisibility(View.GONE);
            hintNum9.setVisibility(View.GONE);
            hintNum5.setText(letters[letterIndex + 1]);
            hintNum5.setTextColor(CallHelper.getHintColor(2));
            hintNum6.setText(letters[letterIndex + 2]);
            hintNum6.setTextColor(CallHelper.getHintColor(3));
            hintNum7.setText(letters[letterIndex + 3]);
            hintNum7.setTextColor(CallHelper.getHintColor(4));
            showThreeHints();
        } else if (letterIndex == 22) {
            hintNum5.setVisibility(View.VISIBLE);
            hintNum6.setVisibility(View.VISIBLE);
            hintNum7.setVisibility(View.VISIBLE);
            hintNum8.setVisibility(View.VISIBLE);
            hintNum9.setVisibility(View.GONE);
            hintNum5.setText(letters[letterIndex + 1]);
            hintNum5.setTextColor(CallHelper.getHintColor(2));
            hintNum6.setText(letters[letterIndex + 2]);
            hintNum6.setTextColor(CallHelper.getHintColor(3));
            hintNum7.setText(letters[letterIndex + 3]);
            hintNum7.setTextColor(CallHelper.getHintColor(4));
            hintNum8.setText(letters[letterIndex + 4]);
            hintNum8.setTextColor(CallHelper.getHintColor(5));
            showThreeHints();
        }else {
            hintNum1.setVisibility(View.VISIBLE);
            hintNum2.setVisibility(View.VISIBLE);
            hintNum3.setVisibility(View.VISIBLE);
            hintNum1.setText(letters[letterIndex - 3]);
            hintNum1.setTextColor(CallHelper.getHintColor(4));
            hintNum2.setText(letters[letterIndex - 2]);
            hintNum2.setTextColor(CallHelper.getHintColor(3));
            hintNum3.setText(letters[letterIndex - 1]);
            hintNum3.setTextColor(CallHelper.getHintColor(2));
            showSixHints();
        }
        charHintLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide first means rapid selections keep the popup up, and it
        // disappears only after the last selection.
        hintHandler.removeCallbacks(hideCharHint);
        hintHandler.postDelayed(hideCharHint, 700L);
        i = indexOfLetter(ContactCache.contacts, currentLetter);
        // The search field is header position 0, so contact index i sits at list position i + 1.
        // When no contact starts with the letter, the list stays where it is.
        if (i != -1)
            contactListView.setSelection(i + 1);
    }

    /**
     * A non-empty keyword runs the adapter's filter and sets filtering. An empty one puts the full
     * cache back, reattaches the adapter and clears filtering.
     */
    private void filterContacts(CharSequence keyword) {
        if (keyword.length() > 0) {
            filtering = true;
            adapter.getFilter().filter(keyword);
        } else {
            filtering = false;
            adapter.setContacts(ContactCache.contacts,ContactCache.contacts.size());
            contactListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a synthetic ACTION_DOWN to the search field so that the field itself edits its text.
     * The list then returns to the top.
     */
    private void sendKeyPress(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        keywordInput.onKeyDown(keyCode, event);
        contactListView.setSelection(0);
        // Once a delete empties the field, the adapter is told to redraw.
        if (keyCode == KeyEvent.KEYCODE_DEL && keywordInput.getText().toString().length() <= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupKeyboardInput() {
        keywordInput.setOnTouchListener(new KeywordTouchListener(this));
        // Hides the system soft keyboard for the search field's window.
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(keywordInput
                .getWindowToken(), 0);
    }

    /**
     * These four are created with the instance, before the constructor body runs, so they can be
     * handed out to views in initViews and bindDigitButtons.
     */
    private BroadcastReceiver refreshReceiver = new ContactsRefreshReceiver(this);
    private View.OnClickListener digitClickListener = new DigitClickListener(this);
    private HideCharHintRunnable hideCharHint = new HideCharHintRunnable(this, null);
    private View.OnClickListener hideButtonListener = new HideButtonListener(this);

    /**
     * fragmentView must be set before this runs, because every view lookup goes through it.
     * windowManager is also set here, ahead of initHintPopup, which needs it.
     */
    private void initViews() {
        contactListView = (ListView) fragmentView.findViewById(R.id.contactlistview);
        windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The search field and the delete image live in an inflated header row. This header shifts
        // every contact position by one.
        FrameLayout headerView = (FrameLayout) inflater.inflate(R.layout.kc_contacts_editext, null);
        contactListView.setFocusable(false);
        contactListView.addHeaderView(headerView);

        keywordInput = (EditText) headerView.findViewById(R.id.cts_keyword);
        keywordInput.addTextChangedListener(new KeywordTextWatcher(this, null));
        deleteImage = (ImageView) headerView.findViewById(R.id.deleteImage);
        deleteImage.setOnClickListener(new DeleteImageClickListener(this, null));
        emptyView = (ScrollView) fragmentView.findViewById(R.id.empty);
        emptyButton = (Button) fragmentView.findViewById(R.id.empty_btn);
        emptyButton.setOnClickListener(new EmptyButtonClickListener(this));
        adapter = new ContactAdapter(activity);
        // With an empty cache, the list stays hidden and gets no adapter here. A later
        // filterContacts("") from handleMessage attaches it.
        if (ContactCache.contacts.size() > 0) {
            adapter.setContacts(ContactCache.contacts,ContactCache.contacts.size());
            contactListView.setAdapter(adapter);
            contactListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contactListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        keyboardLayout = (LinearLayout) fragmentView.findViewById(R.id.input_keyboard);
        bindDigitButtons();
        setupTouchArea();
        // The hide button receives three click listeners in a row: digitClickListener in
        // bindDigitButtons, then this one, then hideButtonListener. setOnClickListener replaces
        // the previous listener, so hideButtonListener is the one that runs.
        fragmentView.findViewById(R.id.DigitHideButton).setOnClickListener(
                new DigitHideClickListener(this));

        contactListView
                .setOnScrollListener(new ContactsScrollListener(this, null));
        
        fragmentView.findViewById(R.id.DigitHideButton).setOnClickListener(
                hideButtonListener);

        // The receiver listens for both actions until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fourcall.refreshlistaction");
        filter.addAction("com.fourcall.currentloadcontentlistaction");
        getActivity().registerReceiver(refreshReceiver, filter);

        setupKeyboardInput();
        // Starts the background contact load. Its results reach the screen through the handler
        // paths.
        new ContactsListTask(this, null).execute(new Void[0]);
        
        initHintPopup();
    }

    /**
     * 27 ids, one per letters entry in the same order.
     */
    private final int[] digitIds = new int[] { R.id.az01, R.id.az02, R.id.az03,
            R.id.az04, R.id.az05, R.id.az06, R.id.az07, R.id.az08, R.id.az09,
            R.id.az10, R.id.az11, R.id.az12, R.id.az13, R.id.az14, R.id.az15,
            R.id.az16, R.id.az17, R.id.az18, R.id.az19, R.id.az20, R.id.az21,
            R.id.az22, R.id.az23, R.id.az24, R.id.az25, R.id.az26, R.id.az27 };
    /**
     * Index 0 is "#", and indices 1–26 are "A" to "Z".
     */
    private final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };

    /**
     * Fills slot 4 and the five slots after it. letterIndex must be at most 21, or
     * letters[letterIndex + 5] goes past index 26.
     */
    private void showSixHints() {
        hintNum4.setVisibility(View.VISIBLE);
        hintNum5.setVisibility(View.VISIBLE);
        hintNum6.setVisibility(View.VISIBLE);
        hintNum7.setVisibility(View.VISIBLE);
        hintNum8.setVisibility(View.VISIBLE);
        hintNum9.setVisibility(View.VISIBLE);

        hintNum4.setText(letters[letterIndex]);
        hintNum4.setTextColor(0xffffffff);
        hintNum5.setText(letters[letterIndex + 1]);
        hintNum5.setTextColor(CallHelper.getHintColor(2));
        hintNum6.setText(letters[letterIndex + 2]);
        hintNum6.setTextColor(CallHelper.getHintColor(3));
        hintNum7.setText(letters[letterIndex + 3]);
        hintNum7.setTextColor(CallHelper.getHintColor(4));
        hintNum8.setText(letters[letterIndex + 4]);
        hintNum8.setTextColor(CallHelper.getHintColor(5));
        hintNum9.setText(letters[letterIndex + 5]);
        hintNum9.setTextColor(CallHelper.getHintColor(6));
    }

    /**
     * Fills slot 4 and the three slots before it. letterIndex must be at least 3, or
     * letters[letterIndex - 3] is out of range.
     */
    private void showThreeHints() {
        hintNum1.setVisibility(View.VISIBLE);
        hintNum2.setVisibility(View.VISIBLE);
        hintNum3.setVisibility(View.VISIBLE);
        hintNum4.setVisibility(View.VISIBLE);

        hintNum1.setText(letters[letterIndex - 3]);
        hintNum1.setTextColor(CallHelper.getHintColor(4));
        hintNum2.setText(letters[letterIndex - 2]);
        hintNum2.setTextColor(CallHelper.getHintColor(3));
        hintNum3.setText(letters[letterIndex - 1]);
        hintNum3.setTextColor(CallHelper.getHintColor(2));
        hintNum4.setText(letters[letterIndex]);
        hintNum4.setTextColor(0xffffffff);
    }
    
    /**
     * Runs only while charHintLayout is null, so the popup is added at most once per instance.
     */
    private void initHintPopup() {
    	if (null == charHintLayout) {
    		charHintLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.list_popup_char_hint, null);
    		hintNum1 = (TextView) charHintLayout.findViewById(R.id.tv_num1);
            hintNum2 = (TextView) charHintLayout.findViewById(R.id.tv_num2);
            hintNum3 = (TextView) charHintLayout.findViewById(R.id.tv_num3);
            hintNum4 = (TextView) charHintLayout.findViewById(R.id.tv_num4);
            hintNum5 = (TextView) charHintLayout.findViewById(R.id.tv_num5);
            hintNum6 = (TextView) charHintLayout.findViewById(R.id.tv_num6);
            hintNum7 = (TextView) charHintLayout.findViewById(R.id.tv_num7);
            hintNum8 = (TextView) charHintLayout.findViewById(R.id.tv_num8);
            hintNum9 = (TextView) charHintLayout.findViewById(R.id.tv_num9);
            charHintLayout.setVisibility(View.INVISIBLE);
            // The popup is a separate wrap-content window that cannot take focus or touches, so
            // list and side-bar input pass through it. It starts INVISIBLE until a letter is
            // chosen.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // If the window cannot be added, the exception is printed, and the hint views stay
            // assigned but are never attached.
            try {
            	windowManager.addView(charHintLayout, params);
            } catch (Exception e) {
            	e.printStackTrace();
            }
    	}
    }

    /**
     * The ten digit buttons, delete and hide share one listener. Delete also gets a long-click
     * handler.
     */
    private void bindDigitButtons() {
        fragmentView.findViewById(R.id.DigitZeroButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitOneButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitTwoButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitThreeButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitFourButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitFiveButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitSixButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitSevenButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitEightButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitNineButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitDeleteButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitHideButton)
                .setOnClickListener(digitClickListener);
        fragmentView.findViewById(R.id.DigitDeleteButton)
                .setOnLongClickListener(new DeleteLongClickListener(this, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. onActivityCreated later
        // reads it back through getView.
        return inflater.inflate(R.layout.fragment_contacts_list, container, false);
    }

    private Handler hintHandler;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every saved state carries HomeExit = true.
        outState.putBoolean("HomeExit", true);
    }

    @Override
    public void onReady() {
        super.onReady();
        MobclickAgent.onEvent(activity, "Con_AddContact");
        CallHelper.addToContacts(activity, keywordInput.getText().toString());
    }

    /**
     * The static methods from here down forward calls and expose private fields to the helper
     * listener, task and handler classes.
     */
    public static void pressKey(KcContactsListFragment fragment, int keyCode) {
        fragment.sendKeyPress(keyCode);
    }

    public static void selectLetter(KcContactsListFragment fragment,
                                    View view) {
        fragment.onLetterSelected(view);
    }

    public static void filterContactsVia(KcContactsListFragment fragment,
                                         CharSequence keyword) {
        fragment.filterContacts(keyword);
    }

    public static EditText getKeywordInput(
            KcContactsListFragment fragment) {
        return fragment.keywordInput;
    }

    public static Handler getMessageHandler(KcContactsListFragment fragment) {
        return fragment.hintHandler;
    }

    public static String getCurrentLetter(
            KcContactsListFragment fragment) {
        return fragment.currentLetter;
    }

    public static void setCurrentLetter(KcContactsListFragment fragment,
                                        String letter) {
        fragment.currentLetter = letter;
    }

    /**
     * Static, matching the static keyboardLayout field.
     */
    public static LinearLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    public static int getScrollOffset(KcContactsListFragment fragment) {
        return fragment.scrollOffset;
    }

    public static LinearLayout getCharHintLayout(
            KcContactsListFragment fragment) {
        return fragment.charHintLayout;
    }

    public static String[] getLetters(KcContactsListFragment fragment) {
        return fragment.letters;
    }

    public static int[] getDigitIds(KcContactsListFragment fragment) {
        return fragment.digitIds;
    }

    public static View getFragmentView(
            KcContactsListFragment fragment) {
        return fragment.fragmentView;
    }

    public static View getTouchArea(KcContactsListFragment fragment) {
        return fragment.touchArea;
    }

    private View touchArea;
    private int scrollOffset;

    /**
     * The container aazz is cast to LinearLayout, and its child count is handed to
     * LetterBarTouchListener.
     */
    public void setupTouchArea() {
        touchArea = fragmentView.findViewById(R.id.aazz);
        int childCount = ((LinearLayout) touchArea).getChildCount();
        touchArea.setOnTouchListener(new LetterBarTouchListener(this, childCount));
    }

    /**
     * The order matters: fragmentView must be assigned before initTitleViews and initViews use it.
     * mainHandler is rebuilt for this instance before initViews starts the contact task.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        fragmentView = getView();
        initTitleViews(fragmentView);
        titleText.setText(R.string.title_contacts_list);
        setRightNavIcon(R.drawable.contact_add_selecter);
        filtering = false;
        mainHandler = new Handler(new MainHandlerCallback(this));
        initViews();
    }

    public static ImageView getDeleteImage(KcContactsListFragment fragment) {
        return fragment.deleteImage;
    }

    public static int getSelectedLetterId(KcContactsListFragment fragment) {
        return fragment.selectedLetterId;
    }

    public static void setSelectedLetterId(KcContactsListFragment fragment, int letterId) {
        fragment.selectedLetterId = letterId;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0: {
            // An empty keyword restores the full cache and reattaches the adapter. This also
            // covers the case where initViews started with no contacts.
            filterContacts("");
            if (ContactCache.contacts.size() <= 0) {
                contactListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                contactListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The search field is cleared and the digit keypad hidden, so the reloaded list shows
            // unfiltered.
            keywordInput.setText("");
            keyboardLayout.setVisibility(View.GONE);
            adapter.setContacts(ContactCache.contacts,ContactCache.contacts.size()); // 当数据有变化时，更新adapter的链表
            adapter.notifyDataSetChanged();
            break;
        }
        case 1: {
	            // Only the list is hidden here. The empty view's visibility is left as it was,
	            // with the loading text put on its button.
	            contactListView.setVisibility(View.GONE);
	            emptyButton.setText(R.string.contacts_loadingcontacts);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the popup window only while windowManager is still set, then clears
        // windowManager so a second call does nothing here.
        if (null != windowManager) {
        	if (null != charHintLayout) {
        		windowManager.removeView(charHintLayout);
        	}
        	windowManager = null;
        }
        if (null != refreshReceiver) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }
}
