/*
 * Base screen for a page stack inside one Activity: each page inflates its own root view and, when
 * shown, sets it as the Activity's content view with the window full-screen and dimmed behind. The
 * constructor stores the Activity, the page to return to and an optional Bundle, and measures the
 * screen into static fields that every page shares. It then calls the overridable onCreate, where
 * subclasses build their views. start() shows a page and makes it PlatformActivity.currentPage,
 * while forward() hands control back to prevPage with a result code or finishes the Activity when
 * there is none. Each page can hold one spinner Dialog, closed on demand or by a delayed task on
 * the shared static Handler.
 */
package com.branefen.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.activity.PlatformActivity;
import com.branefen.http.HttpClient;
import com.branefen.utils.Utils;

public class Page implements View.OnClickListener {
    protected Activity activity;

    /**
     * Page that forward() returns to; when null, forward() finishes the Activity instead.
     */
    protected Page prevPage;

    /**
     * Null until initView runs; show() does nothing while it is null, and findViewById needs it
     * set.
     */
    protected ViewGroup rootView;

    /**
     * Set by show() and never cleared in this class; forward() re-displays the previous page only
     * when this is true.
     */
    protected boolean isShow;

    protected Bundle parameter;

    protected LayoutInflater inflater;

    /**
     * Shared by all pages and created by the first onCreate, so the first page must be built on a
     * thread with a Looper, normally the UI thread.
     */
    protected static Handler handler;

    /**
     * At most one spinner dialog per page: showLoading replaces it and closeLoading clears it.
     */
    private Dialog loadingDialog;

    //屏幕横向像素
    public static int screenWidth = -1;
    //屏幕纵向像素
    public static int screenHeight = -1;

    public Page(Activity activity) {
        this(activity, null);
    }

    public Page(Activity activity, Page prevPage) {
        this(activity, prevPage, null);
    }

    /**
     * onCreate is called last, from inside this constructor, so a subclass override runs before
     * that subclass's own constructor body and field initializers; a field given a value in its
     * declaration would overwrite whatever onCreate stored in it.
     */
    public Page(Activity activity, Page prevPage, Bundle parameter) {
        this.activity = activity;
        if (prevPage != null) {
            this.prevPage = prevPage;
        }
        this.parameter = parameter;

        this.inflater = LayoutInflater.from(activity);

        // The static sizes start at -1 and are filled here from the default display, so later
        // pages reuse the stored values.
        if(screenWidth == -1 || screenHeight == 1){
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            //获取包含导航栏的真实屏幕尺寸，失败时使用默认尺寸
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes the navigation bar area. If it throws or is missing (an
            // Error), the getMetrics values read just above are used instead.
            try {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                screenHeight= displayMetrics.heightPixels;
                screenWidth= displayMetrics.widthPixels;
            }catch (Throwable e){
                screenHeight= dm.heightPixels;
                screenWidth= dm.widthPixels;
            }
        }

        onCreate();
    }

    protected void onCreate() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    protected Bundle getParameter() {
        return parameter;
    }

    public Page getPrevPage() {
        return prevPage;
    }

    public void setPrevPage(Page prevPage) {
        this.prevPage = prevPage;
    }

    /**
     * Resolves the layout by name and passes it to initView(int), which subclasses may override;
     * any exception, including one thrown inside such an override, is printed and swallowed, and
     * the caller carries on.
     */
    protected void initView(String layoutName) {
        try {
            int resLayoutID = findLayoutID(layoutName);
            initView(resLayoutID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces rootView with a fresh inflation that has no parent; ToolBarPage overrides this to
     * add into its container instead.
     */
    protected void initView(int layoutId) {
        this.rootView = (ViewGroup) inflater.inflate(layoutId, null);
    }

    /**
     * Each of these lookups passes a resource name and its type to Utils.findResID for this
     * Activity.
     */
    protected int findLayoutID(String name) {
        return Utils.findResID(activity,name,"layout");
    }

    protected int findStringID(String name) {
        return Utils.findResID(activity,name,"string");
    }

    protected int findID(String name) {
        return Utils.findResID(activity,name,"id");
    }

    protected int findStyleID(String name) {
        return Utils.findResID(activity,name,"style");
    }

    protected int findAnimID(String name) {
        return Utils.findResID(activity,name,"anim");
    }

    public int findDrawableID(String name) {
        return Utils.findResID(activity,name,"drawable");
    }

    public int findColorID(String name) {
        return Utils.findResID(activity,name,"color");
    }

    /**
     * Looks the id up by name and searches only inside rootView, so it finds views of this page's
     * layout and needs rootView set.
     */
    public View findViewById(String resName) {
        int id = findID(resName);
        return rootView.findViewById(id);
    }

    public String getString(String key) {
        int id = findStringID(key);
        return activity.getString(id);
    }


    //退出当前页面前进到上一页面
    public void forward(int code, Bundle parameter) {
        // The previous page becomes current again and always receives the code and Bundle through
        // onForward; it is re-displayed only if it was shown before. For example, forward(12) to a
        // page that was never shown only calls its onForward(12, null).
        if (prevPage != null) {
            if (prevPage.isShow) {
                prevPage.show();
            }
            prevPage.onForward(code, parameter);
            PlatformActivity.currentPage = prevPage;
        } else {
            activity.finish();
        }
    }

    public void forward() {
        forward(0, null);
    }

    public void forward(int code) {
        forward(code, null);
    }

    /**
     * Hook for the page being returned to; does nothing by default.
     */
    public void onForward(int code, Bundle parameter) {

    }

    /**
     * If rootView is still null nothing is displayed, but the page still becomes current.
     */
    public void start() {
        show();
        PlatformActivity.currentPage = this;
    }

    public void show() {
        if (rootView == null) {
            return;
        }
        isShow = true;
        // System bars are hidden before the view is set, and initWindow then stretches the window.
        hideBottomUIMenu(activity.getWindow());
        activity.setContentView(rootView);
        initWindow();
    }

    public Activity getContext() {
        return activity;
    }

    @Override
    public void onClick(View v) {

    }

    protected void onClose() {
        activity.finish();
    }

    /**
     * Makes the window match the screen and sets a dim amount of 0.4 for whatever lies behind it.
     */
    protected void initWindow() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.4f;// 灰度
        window.setAttributes(params);
    }

    /**
     * API 12 to 18 only hide the navigation bar; API 19 and up also go full-screen in immersive
     * mode and lay out behind the bars; API 11 and below are left unchanged.
     */
    protected void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    protected void showMainView() {
        rootView.setVisibility(View.VISIBLE);
    }

    protected void hideMainView() {
        rootView.setVisibility(View.GONE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void showLoading() {
        showLoading("");
    }

    /**
     * timeOut is in milliseconds. The inner call also schedules a close after
     * HttpClient.NET_TIMEOUT, so the dialog closes at whichever delay ends first.
     */
    protected void showLoading(int timeOut) {
        showLoading("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, timeOut);
    }

    protected void showLoading(String msg) {
        View loadingView = inflater.inflate(findLayoutID("gamesdk_toast_style"), null);
        ImageView imageView = loadingView.findViewById(findID("gamesdk_dialog_loading"));
        TextView txtMsg = loadingView.findViewById(findID("gamesdk_toast_text"));
        imageView.setVisibility(View.VISIBLE);
        // The spinner turns about its own centre once every two seconds and repeats without end; a
        // null msg keeps the layout's own text.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(2000);//旋转一周所需的时间 2s
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        imageView.startAnimation(rotateAnimation);

        if (msg != null) {
            txtMsg.setText(msg);
        }

        // Any dialog already held is cancelled first, so a second call replaces the spinner rather
        // than stacking another.
        closeLoading();
        loadingDialog = new Dialog(activity, findStyleID("gamesdk_dialog_style"));
        loadingDialog.setContentView(loadingView);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 65 percent of the screen, and with LEFT gravity params.x is the left offset
        // that centres it; for example, screenWidth 1080 gives width 702 and x 189.
        params.width = (int) (screenWidth * 0.65f);
        loadingDialog.getWindow().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.x = (screenWidth - params.width) / 2;
        loadingDialog.getWindow().setAttributes(params);
        loadingDialog.show();
        // Closes the dialog after HttpClient.NET_TIMEOUT even if no caller does.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, HttpClient.NET_TIMEOUT);

    }

    /**
     * Does nothing when no dialog is held; after cancel the field is cleared so repeat calls are
     * no-ops, and any exception is printed and ignored.
     */
    protected void closeLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
