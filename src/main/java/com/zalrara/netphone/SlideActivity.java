/*
 * This is an animated introduction screen in which mother and son figures slide in and out between
 * pages while a clock's minute hand turns. onCreate binds the views and their frame animations,
 * starts the hand turning and installs the touch and click listeners. Each public show method sets
 * up one page: it toggles views, slides the figures, swings the hand half a turn and posts
 * follow-up messages after delayMillis. handleBaseMessage completes each page by enabling sliding
 * again, re-applying image margins, revealing prompts and restarting the continuous rotation. The
 * fields slideEnabled, rotateAngle and startTime carry the state between these steps.
 */
package com.zalrara.netphone;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourcall.R;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.application.KcApplication;
import com.zalrara.base.common.CustomLog;
import com.zalrara.base.common.KcUtil;

/**
 * 介绍页
 */
public class SlideActivity extends KcBaseActivity {

    /**
     * This static flag is cleared by slideOutViews and slideInViews when a page transition starts.
     * The handler messages that follow the transition set it again.
     */
    public static boolean slideEnabled = true;
    /**
     * This is the angle in degrees from which the latest continuous rotation started, and each
     * page change adjusts it. It is static, so it carries over to a new instance of the activity
     * in the same process.
     */
    private static float rotateAngle;
    /**
     * This holds the time in milliseconds when startRotation last began, and it is used to work
     * out how far the hand has turned since then.
     */
    private static long startTime;
    private float slideX;
    private float slideY;
    public ImageView signalRightView;
    public ImageView son1View;
    public ImageView mom1View;
    public ImageView signalLeftView;
    public ImageView imgPromptRight;
    public ImageView imgPromptLeft;
    public ImageView son3View;
    private RelativeLayout viewpageLayout;
    public ImageView clockMinuteView;
    private Button kcButton;
    private TextView jumpText;
    public ImageView pointOne;
    public ImageView pointTwo;
    public ImageView pointThree;
    public ImageView pointFour;
    private TextView viewpageTextView;
    private AnimationDrawable sonAnimation;
    private AnimationDrawable laughAnimation;
    private AnimationDrawable momAnimation;
    private AnimationDrawable leftSignalAnimation;
    private AnimationDrawable rightSignalAnimation;
    private String logTag = "SlideActivity";
    /**
     * This value is only logged, by the handler messages in this class.
     */
    int position = 0;
    /**
     * This is the delay in milliseconds between the start of a page change and its follow-up
     * handler messages.
     */
    private int delayMillis = 700;
    /**
     * This is set from the isCourse intent extra. When it is true, the skip text is hidden and the
     * button reads 关闭.
     */
    public boolean isCourse = false;
    private View.OnClickListener clickListener = new SlideClickListener(this);
    /**
     * These are the message codes handled by handleBaseMessage. As final char constants they are
     * compile-time constants, so they can serve as case labels against msg.what.
     */
    private final char msgShowRightSignal = 300;
    private final char msgRefreshSlide = 301;
    private final char msgShowPromptRight = 100;
    private final char msgShowPromptLeft = 101;
    private final char msgShowSignalRight = 102;
    private final char msgRotateForward = 200;
    private final char msgRotateBackward = 201;
    private final char msgStartAnimations = 400;

    /*
     * 分针转动
     */
    private static void startRotation(View view, float startAngle, float tarAngle) {
        // The animation pivots at the centre of the view, at 0.5 of its own width and height. One
        // full turn takes 30 * 2 * 1000 = 60,000 ms, with a linear interpolator and infinite
        // repeat, so the hand moves at a steady 6 degrees per second. The stage methods use that
        // same rate to work out the current angle.
        Animation anim = new RotateAnimation(startAngle, tarAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // startTime is reset on every start, so the elapsed time the stage methods count covers
        // only the current rotation.
        startTime = System.currentTimeMillis();
        anim.setDuration((long) (30 * 2 * 1000));
        anim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        view.startAnimation(anim);
    }

    /*
     * 平移滑走
     */
    private void slideOutViews() {
        // Each offset here is the negation of the one that slideInViews passes for the same view.
        // son1View and signalRightView move by +slideX, mom1View and signalLeftView move by
        // -slideX, and all four move by -slideY.
        slideEnabled = false;
        KcUtil.setViewOpenOrClose(signalRightView, 0, slideX, 0, -slideY);
        KcUtil.setViewOpenOrClose(son1View, 0, slideX, 0, -slideY);
        KcUtil.setViewOpenOrClose(mom1View, 0, -slideX, 0, -slideY);
        KcUtil.setViewOpenOrClose(signalLeftView, 0, -slideX, 0, -slideY);
    }

    /*
     * 平移滑进
     */
    private void slideInViews() {
        slideEnabled = false;
        KcUtil.setViewOpenOrClose(mom1View, 0, slideX, 0, slideY);
        KcUtil.setViewOpenOrClose(signalLeftView, 0, slideX, 0, slideY);
        KcUtil.setViewOpenOrClose(son1View, 0, -slideX, 0, slideY);
        KcUtil.setViewOpenOrClose(signalRightView, 0, -slideX, 0, slideY);
    }

    /**
     * For the two figures, both signals and both prompts, this reads each view's current left,
     * top, width and height and passes left, top, right and bottom to KcUtil.setImageMargins. The
     * handler's comment says this puts back an image that has been dragged. The handler calls it
     * once a transition's delay has passed.
     */
    private void fixImageMargins() {

        CustomLog.i("GDK", "sonIv.getLeft()=" + son1View.getLeft() + ",sonIv.getTop()=" + son1View.getTop());

        KcUtil.setImageMargins(son1View, son1View.getLeft(), son1View.getTop(), son1View.getLeft() + son1View.getWidth(), son1View.getTop() + son1View.getHeight());

        KcUtil.setImageMargins(mom1View, mom1View.getLeft(), mom1View.getTop(), mom1View.getLeft() + mom1View.getWidth(), mom1View.getTop() + mom1View.getHeight());

        KcUtil.setImageMargins(signalLeftView, signalLeftView.getLeft(), signalLeftView.getTop(), signalLeftView.getLeft() + signalLeftView.getWidth(), signalLeftView.getTop() + signalLeftView.getHeight());

        KcUtil.setImageMargins(signalRightView, signalRightView.getLeft(), signalRightView.getTop(), signalRightView.getLeft() + signalRightView.getWidth(), signalRightView.getTop() + signalRightView.getHeight());

        KcUtil.setImageMargins(imgPromptLeft, imgPromptLeft.getLeft(), imgPromptLeft.getTop(), imgPromptLeft.getLeft() + imgPromptLeft.getWidth(), imgPromptLeft.getTop() + imgPromptLeft.getHeight());

        KcUtil.setImageMargins(imgPromptRight, imgPromptRight.getLeft(), imgPromptRight.getTop(), imgPromptRight.getLeft() + imgPromptRight.getWidth(), imgPromptRight.getTop() + imgPromptRight.getHeight());

    }

    /**
     * This is the first page. It shows both figures, slides them in, swings the hand back half a
     * turn and marks the first dot as selected. After delayMillis, msgRotateBackward restarts the
     * rotation and msgRefreshSlide enables sliding again.
     */
    public final void showStageOne() {
        viewpageTextView.setVisibility(View.INVISIBLE);
        son3View.setVisibility(View.INVISIBLE); // 笑
        imgPromptRight.setVisibility(View.INVISIBLE);
        imgPromptLeft.setVisibility(View.INVISIBLE);
        if (!isCourse) {
            jumpText.setVisibility(View.VISIBLE); // 跳过按钮
        } else {
            jumpText.setVisibility(View.INVISIBLE); // 跳过按钮
        }
        son1View.setVisibility(View.VISIBLE);
        mom1View.setVisibility(View.VISIBLE);

        // 平移动画
        slideInViews();

        // 时钟旋转
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        // This is a half turn backwards from the current angle. msgRotateBackward then subtracts
        // the same 180 degrees from rotateAngle, so the continuous rotation resumes where this
        // animation ends.
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle - 180f, false);

        // 文字及图片动画
        mBaseHandler.sendEmptyMessageDelayed(msgRotateBackward, delayMillis);
        mBaseHandler.sendEmptyMessageDelayed(msgRefreshSlide, delayMillis);

        // 引导图
        pointOne.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_select));
        pointTwo.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_normal));
    }

    /**
     * This is the second page. It works like showStageOne but does not change mom1View's
     * visibility, and after the delay it shows the right prompt and signal through
     * msgShowPromptRight.
     */
    public final void showStageTwo() {
        viewpageTextView.setVisibility(View.INVISIBLE);
        son3View.setVisibility(View.INVISIBLE); // 笑
        son1View.setVisibility(View.VISIBLE);
        imgPromptRight.setVisibility(View.INVISIBLE);
        imgPromptLeft.setVisibility(View.INVISIBLE);
        if (!isCourse) {
            jumpText.setVisibility(View.VISIBLE); // 跳过按钮
        } else {
            jumpText.setVisibility(View.INVISIBLE); // 跳过按钮
        }

        // 平移动画
        slideInViews();

        // 时钟旋转
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle - 180f, false);

        // 文字及图片动画
        mBaseHandler.sendEmptyMessageDelayed(msgRotateBackward, delayMillis);
        mBaseHandler.sendEmptyMessageDelayed(msgShowPromptRight, delayMillis);

        // 引导图
        pointTwo.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_select));
        pointThree.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_normal));
    }

    /**
     * This is the third page. It hides the right signal, and after the delay msgShowPromptLeft
     * shows the left prompt and swaps the son for his laughing image. All four dots are shown with
     * the third one selected, and the button is hidden.
     */
    public final void showStageThree() {
        if (!isCourse) {
            jumpText.setVisibility(View.VISIBLE); // 跳过按钮
        } else {
            jumpText.setVisibility(View.INVISIBLE); // 跳过按钮
        }

        imgPromptLeft.setVisibility(View.INVISIBLE);
        imgPromptRight.setVisibility(View.INVISIBLE);

        // 文字及图片动画
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        slideInViews();
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle - 180f, false);
        mBaseHandler.sendEmptyMessageDelayed(msgRotateBackward, delayMillis);
        signalRightView.setVisibility(View.INVISIBLE);
        mBaseHandler.sendEmptyMessageDelayed(msgShowPromptLeft, delayMillis);

        viewpageTextView.setVisibility(View.INVISIBLE);

        // 引导图
        pointOne.setVisibility(View.VISIBLE);
        pointTwo.setVisibility(View.VISIBLE);
        pointThree.setVisibility(View.VISIBLE);
        pointFour.setVisibility(View.VISIBLE);
        pointTwo.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_normal));
        pointThree.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_select));

        // 隐藏体验按钮
        kcButton.setVisibility(View.INVISIBLE);
    }

    /**
     * This page slides the figures out. It sets the countdown text and swings the hand forward
     * half a turn. After the delay it shows the right prompt and restarts the rotation through
     * msgRotateForward.
     */
    public final void showCountdownStage() {
        viewpageTextView.setVisibility(View.INVISIBLE);
        viewpageTextView.setText("20分钟后...");
        viewpageTextView.setVisibility(View.VISIBLE);
        imgPromptLeft.setVisibility(View.INVISIBLE);
        imgPromptRight.setVisibility(View.INVISIBLE);
        son3View.setVisibility(View.INVISIBLE);

        slideOutViews();

        // 时钟旋转
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        // This is the forward counterpart of the backward swing, running from rotateAngle to
        // rotateAngle + 180. msgRotateForward then adds those 180 degrees to rotateAngle.
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle + 180f, false);

        // handler
        mBaseHandler.sendEmptyMessageDelayed(msgShowPromptRight, delayMillis);
        mBaseHandler.sendEmptyMessageDelayed(msgRotateForward, delayMillis);
        // 引导图
        pointOne.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_normal));
        pointTwo.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_select));
    }

    /**
     * This page uses the same slide-out and forward swing as showCountdownStage. After the delay,
     * msgShowPromptLeft shows the left prompt and swaps in the laughing son, and the button is
     * hidden.
     */
    public final void showStageFive() {
        viewpageTextView.setVisibility(View.INVISIBLE);
        imgPromptRight.setVisibility(View.INVISIBLE);
        son3View.setVisibility(View.INVISIBLE);
        imgPromptLeft.setVisibility(View.INVISIBLE);

        slideOutViews();
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle + 180f, false);

        // handler
        mBaseHandler.sendEmptyMessageDelayed(msgShowPromptLeft, delayMillis);
        mBaseHandler.sendEmptyMessageDelayed(msgRotateForward, delayMillis);
        // 引导图
        pointTwo.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_normal));
        pointThree.setImageDrawable(getResources().getDrawable(R.drawable.viewpage_point_select));

        // 隐藏体验按钮
        kcButton.setVisibility(View.INVISIBLE);
    }

    /**
     * This is the last page. It hides the skip text and all four dots, then shows the button and
     * the text from kc_viewpage_tv_two. After the delay it shows the right signal.
     */
    public final void showFinalStage() {
        jumpText.setVisibility(View.INVISIBLE);
        imgPromptRight.setVisibility(View.INVISIBLE);
        imgPromptLeft.setVisibility(View.INVISIBLE);
        son3View.setVisibility(View.INVISIBLE);
        son1View.setVisibility(View.VISIBLE);

        slideOutViews();
        rotateAngle += (float) (((System.currentTimeMillis() - startTime) / 1000) * 6);
        KcUtil.setRotateAnima(clockMinuteView, rotateAngle, rotateAngle + 180f, false);
        // 小圆点
        pointOne.setVisibility(View.INVISIBLE);
        pointTwo.setVisibility(View.INVISIBLE);
        pointThree.setVisibility(View.INVISIBLE);
        pointFour.setVisibility(View.INVISIBLE);
        // 显示体验按钮
        kcButton.setVisibility(View.VISIBLE);
        // 显示提示
        viewpageTextView.setVisibility(View.VISIBLE);
        viewpageTextView.setText(getResources().getString(R.string.kc_viewpage_tv_two));
        // handler
        mBaseHandler.sendEmptyMessageDelayed(msgShowSignalRight, delayMillis);
        mBaseHandler.sendEmptyMessageDelayed(msgRotateForward, delayMillis);
    }

    @Override
    protected void handleBaseMessage(android.os.Message msg) {
        // The base class handles the message first, and the cases below then act on the codes
        // declared in this class.
        super.handleBaseMessage(msg);
        switch (msg.what) {
        case msgShowRightSignal:
            imgPromptRight.setVisibility(View.VISIBLE);
            signalRightView.setVisibility(View.VISIBLE);
            break;
        // This is a plain reset after a slide-in: sliding is allowed again and the image margins
        // are re-applied, with no prompt shown.
        case msgRefreshSlide:
            // 动画完成时复位
            slideEnabled = true;
            fixImageMargins();
            break;
        case msgShowPromptRight:
            slideEnabled = true;
            CustomLog.i(logTag, "handler position=" + position);
            fixImageMargins();
            viewpageTextView.setVisibility(View.INVISIBLE);
            imgPromptRight.setVisibility(View.VISIBLE);
            signalRightView.setVisibility(View.VISIBLE);
            break;
        case msgShowPromptLeft:
            slideEnabled = true;
            CustomLog.i(logTag, "handler position=" + position);
            signalRightView.setVisibility(View.INVISIBLE);
            imgPromptLeft.setVisibility(View.VISIBLE);
            // 如果子像图片被拖了，要复位
            fixImageMargins();
            // son3View is placed at son1View's left and top before the swap, so the laughing image
            // appears where the son figure was.
            KcUtil.setImageMargins(son3View, son1View.getLeft(), son1View.getTop(), 0, 0);
            son1View.setVisibility(View.INVISIBLE);
            son3View.setVisibility(View.VISIBLE);
            break;
        case msgShowSignalRight:
            slideEnabled = true;
            CustomLog.i(logTag, "handler position=" + position);
            fixImageMargins();
            signalRightView.setVisibility(View.VISIBLE);
            break;
        // This completes a forward half turn. rotateAngle gains the 180 degrees that the stage
        // method animated, and then a fresh full-turn loop starts from there and resets startTime.
        case msgRotateForward:
            rotateAngle += 180;
            startRotation(clockMinuteView, rotateAngle, rotateAngle + 360f);
            break;
        case msgRotateBackward:
            rotateAngle -= 180;
            startRotation(clockMinuteView, rotateAngle, rotateAngle + 360f);
            break;
        // This starts all five frame animations. onCreate sends this message with a 500 ms delay.
        case msgStartAnimations:
            momAnimation.start();
            leftSignalAnimation.start();
            rightSignalAnimation.start();
            sonAnimation.start();
            laughAnimation.start();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before setContentView, because window features cannot be requested
        // once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kc_viewpager_image);

        signalRightView = (ImageView) findViewById(R.id.signal_right);
        // Each image view here is given an animation resource, so its drawable is an
        // AnimationDrawable that can be cast and kept for msgStartAnimations. The same holds for
        // the four views below.
        signalRightView.setImageResource(R.anim.kc_speak_right);
        rightSignalAnimation = (AnimationDrawable) signalRightView.getDrawable();
        signalLeftView = (ImageView) findViewById(R.id.signal_left);
        signalLeftView.setImageResource(R.anim.kc_speak_left);
        leftSignalAnimation = (AnimationDrawable) signalLeftView.getDrawable();
        son1View = (ImageView) findViewById(R.id.son1);
        son1View.setImageResource(R.anim.kc_viewpage_son);
        sonAnimation = (AnimationDrawable) son1View.getDrawable();
        son3View = (ImageView) findViewById(R.id.son3);
        son3View.setImageResource(R.anim.kc_viewpage_son_laugh);
        laughAnimation = (AnimationDrawable) son3View.getDrawable();
        mom1View = (ImageView) findViewById(R.id.mom1);
        mom1View.setImageResource(R.anim.kc_viewpage_mom);
        momAnimation = (AnimationDrawable) mom1View.getDrawable();

        isCourse = getIntent().getBooleanExtra("isCourse", false);

        viewpageLayout = (RelativeLayout) findViewById(R.id.viewpage_relayout);
        viewpageLayout.setLongClickable(true);
        // Each view that reacts to touch gets its own SlideTouchListener built from this activity.
        // mom1View and the layout are also made long-clickable.
        viewpageLayout.setOnTouchListener(new SlideTouchListener(this, this));
        son1View.setOnTouchListener(new SlideTouchListener(this, this));
        mom1View.setOnTouchListener(new SlideTouchListener(this, this));
        son3View.setOnTouchListener(new SlideTouchListener(this, this));
        mom1View.setLongClickable(true);

        clockMinuteView = (ImageView) findViewById(R.id.clock_minute);
        imgPromptRight = (ImageView) findViewById(R.id.img_promt_right);
        imgPromptLeft = (ImageView) findViewById(R.id.img_promt_left);

        pointOne = (ImageView) findViewById(R.id.point_one);
        pointTwo = (ImageView) findViewById(R.id.point_two);
        pointThree = (ImageView) findViewById(R.id.point_three);
        pointFour = (ImageView) findViewById(R.id.point_four);

        viewpageTextView = (TextView) findViewById(R.id.viewpage_one_tv);

        kcButton = (Button) findViewById(R.id.kc_btn);

        KcApplication.getInstance().addActivity(this);

        // The hand starts turning from 0 degrees, and this call also sets startTime for the first
        // page change.
        startRotation(clockMinuteView, 0, 360f);

        kcButton.setOnClickListener(clickListener);

        jumpText = (TextView) findViewById(R.id.kc_viewpage_jump);
        jumpText.setOnClickListener(clickListener);

        // getDimension converts these dimension resources into slide distances in pixels. They are
        // the offsets that the slide methods pass for each view.
        slideX = getResources().getDimension(R.dimen.viewpage_slidex);
        slideY = getResources().getDimension(R.dimen.viewpage_slidey);

        CustomLog.i("GDK", "" + slideX + ",slideY=" + slideY);

        if (!isCourse) {
            jumpText.setVisibility(View.VISIBLE); // 跳过按钮
        } else {
            jumpText.setVisibility(View.INVISIBLE); // 跳过按钮
            kcButton.setText("关闭");
        }

        // The frame animations are started by a message 500 ms later rather than here, by which
        // time the views are attached to the window.
        mBaseHandler.sendEmptyMessageDelayed(msgStartAnimations, 500);
    }
}
