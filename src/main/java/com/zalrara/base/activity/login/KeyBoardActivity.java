/*
 * Numeric keypad view that inflates a fixed layout of ten digit buttons, a delete button and a
 * service button, and turns each click into a synthetic key-down event on an EditText supplied
 * from outside. inintView runs from both constructors. It inflates the layout into this view and
 * makes the view itself the click listener of every button, so onClick dispatches by view id.
 * Digit and delete clicks go through keyPressed to the EditText set with setEdittext, which must
 * be set before the first such click. The service button instead opens a terms page, and only
 * while register_flag is true.
 */
package com.zalrara.base.activity.login;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fourcall.R;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.DeleteLongClickListener;
import com.zalrara.weibo.WeiboShareWebViewActivity;

/**
 * Usable from a layout file through the AttributeSet constructor or from code through the
 * one-argument one; both end in the same inflation, and the view listens to its own buttons.
 */
public class KeyBoardActivity extends LinearLayout implements android.view.View.OnClickListener {
    /**
     * Target of every synthetic key event; it is not created here, only assigned through
     * setEdittext, and stays null until then.
     */
    private EditText     edittext;
    private Button       keyboard_btn_0;
    private Button       keyboard_btn_01;
    private Button       keyboard_btn_02;
    private Button       keyboard_btn_03;
    private Button       keyboard_btn_04;
    private Button       keyboard_btn_05;
    private Button       keyboard_btn_06;
    private Button       keyboard_btn_07;
    private Button       keyboard_btn_08;
    private Button       keyboard_btn_09;
    private ImageButton  keyboard_btn_del;
    private ImageButton  keyboard_btn_server;

    /**
     * Gates the service button: while false, a click on it does nothing beyond the double-click
     * check. It changes only through setRegister_flag.
     */
    private boolean      register_flag    = false;
    private Context      context;
    /**
     * 删除键长按事件标识
     */
    public boolean       long_click_flag  = false;

    /**
     * For building the keypad in code; inflation happens at once, so the button fields are set as
     * soon as the constructor returns.
     */
    public KeyBoardActivity(Context context){
        super(context);
        this.context = context;
        inintView(context);

    }

    /**
     * For declaring the keypad in a layout file; the attributes go only to LinearLayout, and the
     * same inflation follows.
     */
    public KeyBoardActivity(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        inintView(context);
    }

    /**
     * Builds a bare ACTION_DOWN event for the code and hands it straight to the EditText's
     * onKeyDown, so the field reacts as to a hardware key at its cursor; no ACTION_UP is sent. A
     * call made before setEdittext reaches a null field.
     */
    private void keyPressed(int keyEventCode) {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
        getEdittext().onKeyDown(keyEventCode, key);
    }

    public EditText getEdittext() {
        return edittext;
    }

    public Button getKeyboard_btn_0() {
        return keyboard_btn_0;
    }

    public Button getKeyboard_btn_01() {
        return keyboard_btn_01;
    }

    public Button getKeyboard_btn_02() {
        return keyboard_btn_02;
    }

    public Button getKeyboard_btn_03() {
        return keyboard_btn_03;
    }

    public Button getKeyboard_btn_04() {
        return keyboard_btn_04;
    }

    public Button getKeyboard_btn_05() {
        return keyboard_btn_05;
    }

    public Button getKeyboard_btn_06() {
        return keyboard_btn_06;
    }

    public Button getKeyboard_btn_07() {
        return keyboard_btn_07;
    }

    public Button getKeyboard_btn_08() {
        return keyboard_btn_08;
    }

    public Button getKeyboard_btn_09() {
        return keyboard_btn_09;
    }

    public ImageButton getKeyboard_btn_del() {
        return keyboard_btn_del;
    }

    public ImageButton getKeyboard_btn_server() {
        return keyboard_btn_server;
    }

    /**
     * Inflates kc_keyboard_layout with attachToRoot true, so the buttons become children of this
     * view and findViewById on this view finds them. Each found button gets this view as its click
     * listener; the delete button also gets a DeleteLongClickListener that is given this view,
     * whose long_click_flag is public and has accessors.
     */
    public void inintView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kc_keyboard_layout, this, true);
        keyboard_btn_01 = (Button) findViewById(R.id.keyboard_btn_01);
        keyboard_btn_02 = (Button) findViewById(R.id.keyboard_btn_02);
        keyboard_btn_03 = (Button) findViewById(R.id.keyboard_btn_03);
        keyboard_btn_04 = (Button) findViewById(R.id.keyboard_btn_04);
        keyboard_btn_05 = (Button) findViewById(R.id.keyboard_btn_05);
        keyboard_btn_06 = (Button) findViewById(R.id.keyboard_btn_06);
        keyboard_btn_07 = (Button) findViewById(R.id.keyboard_btn_07);
        keyboard_btn_08 = (Button) findViewById(R.id.keyboard_btn_08);
        keyboard_btn_09 = (Button) findViewById(R.id.keyboard_btn_09);
        keyboard_btn_0 = (Button) findViewById(R.id.keyboard_btn_0);
        keyboard_btn_server = (ImageButton) findViewById(R.id.keyboard_btn_server);
        keyboard_btn_del = (ImageButton) findViewById(R.id.keyboard_btn_del);

        keyboard_btn_01.setOnClickListener(this);
        keyboard_btn_02.setOnClickListener(this);
        keyboard_btn_03.setOnClickListener(this);
        keyboard_btn_04.setOnClickListener(this);
        keyboard_btn_05.setOnClickListener(this);
        keyboard_btn_06.setOnClickListener(this);
        keyboard_btn_07.setOnClickListener(this);
        keyboard_btn_08.setOnClickListener(this);
        keyboard_btn_09.setOnClickListener(this);
        keyboard_btn_0.setOnClickListener(this);
        keyboard_btn_server.setOnClickListener(this);
        keyboard_btn_del.setOnClickListener(this);
        keyboard_btn_del.setOnLongClickListener(new DeleteLongClickListener(this));
    }

    public boolean isLong_click_flag() {
        return long_click_flag;
    }

    public boolean isRegister_flag() {
        return register_flag;
    }

    /**
     * Dispatches on the clicked view's id, not on the button fields, so replacing a field through
     * a setter changes neither which view is clicked nor what a click does. Example: a tap on
     * keyboard_btn_05 sends KEYCODE_5 to the EditText.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keyboard_btn_01:
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.keyboard_btn_02:
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.keyboard_btn_03:
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.keyboard_btn_04:
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.keyboard_btn_05:
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.keyboard_btn_06:
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.keyboard_btn_07:
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.keyboard_btn_08:
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.keyboard_btn_09:
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.keyboard_btn_server:
                // When CallHelper.isFastDoubleClick reports a fast repeat, the click is dropped
                // before any page can be opened.
                if (CallHelper.isFastDoubleClick()) {
                    return;
                }
                if (register_flag) {
                    String AboutBusiness = "file:///android_asset/service_terms_" + AppConfig.brandId + ".html";
                    Intent intent = new Intent();
                    intent.setClass(context, WeiboShareWebViewActivity.class);
                    // The extra is a three-string array, in this order: the clause title from
                    // resources, the literal service, and the asset URL. It is passed under the
                    // key AboutBusiness.
                    String[] tag = {context.getString(R.string.welcome_main_clause), "service", AboutBusiness};
                    intent.putExtra("AboutBusiness", tag);
                    context.startActivity(intent);
                }
                break;
            case R.id.keyboard_btn_0:
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.keyboard_btn_del:
                // One tap acts like one press of a hardware delete key on the EditText.
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before any digit or delete click; the keypad keeps no text of its own and
     * writes only to this field.
     */
    public void setEdittext(EditText edittext) {
        this.edittext = edittext;
    }

    /**
     * Button setters only replace the stored reference and attach no listener, so a button passed
     * here is not wired to onClick.
     */
    public void setKeyboard_btn_0(Button keyboard_btn_0) {
        this.keyboard_btn_0 = keyboard_btn_0;
    }

    public void setKeyboard_btn_01(Button keyboard_btn_01) {
        this.keyboard_btn_01 = keyboard_btn_01;
    }

    public void setKeyboard_btn_02(Button keyboard_btn_02) {
        this.keyboard_btn_02 = keyboard_btn_02;
    }

    public void setKeyboard_btn_03(Button keyboard_btn_03) {
        this.keyboard_btn_03 = keyboard_btn_03;
    }

    public void setKeyboard_btn_04(Button keyboard_btn_04) {
        this.keyboard_btn_04 = keyboard_btn_04;
    }

    public void setKeyboard_btn_05(Button keyboard_btn_05) {
        this.keyboard_btn_05 = keyboard_btn_05;
    }

    public void setKeyboard_btn_06(Button keyboard_btn_06) {
        this.keyboard_btn_06 = keyboard_btn_06;
    }

    public void setKeyboard_btn_07(Button keyboard_btn_07) {
        this.keyboard_btn_07 = keyboard_btn_07;
    }

    public void setKeyboard_btn_08(Button keyboard_btn_08) {
        this.keyboard_btn_08 = keyboard_btn_08;
    }

    public void setKeyboard_btn_09(Button keyboard_btn_09) {
        this.keyboard_btn_09 = keyboard_btn_09;
    }

    public void setKeyboard_btn_del(ImageButton keyboard_btn_del) {
        this.keyboard_btn_del = keyboard_btn_del;
    }

    public void setKeyboard_btn_server(ImageButton keyboard_btn_server) {
        this.keyboard_btn_server = keyboard_btn_server;
    }

    public void setLong_click_flag(boolean long_click_flag) {
        this.long_click_flag = long_click_flag;
    }

    public void setRegister_flag(boolean register_flag) {
        this.register_flag = register_flag;
    }
}
