/*
 * Page variant that wraps each screen in a shared template with a title, a back control and a
 * close control. onCreate, run from Page's constructor, inflates the template as rootView and
 * sizes its content box. Subclasses then call initView, which adds their layout to the template's
 * container instead of replacing rootView. Back returns through forward(), and close finishes the
 * Activity and reports a cancel to the login callback registered with GamePlatform.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.callback.LoginCallBack;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Utils;

public class ToolBarPage extends Page {
    public LinearLayout mLayoutContainer;
    public LinearLayout mTemplate;
    protected TextView mTxtTitle;
    protected View mBtnPrev;
    protected View mBtnClose;

    public ToolBarPage(Activity activity, Page prevPage, Bundle bundle) {
        super(activity, prevPage, bundle);
    }

    public ToolBarPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public ToolBarPage(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // rootView is set directly here, so it exists before any subclass calls initView.
        rootView = (ViewGroup) inflater.inflate(findLayoutID("gamesdk_template"), null);
        mLayoutContainer = (LinearLayout) findViewById("gamesdk_id_layout_container");
        // contentLayout is overridable and runs during Page's constructor, before any subclass
        // constructor body.
        contentLayout();
        mTemplate = (LinearLayout) findViewById("gamesdk_id_template");
        mBtnPrev = findViewById("gamesdk_id_template_prev");
        mBtnClose = findViewById("gamesdk_id_template_close");
        mTxtTitle = (TextView) findViewById("gamesdk_id_template_title");

        mBtnPrev.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);

        // Back is hidden when there is no previous page; setPrevPage shows it later but never
        // hides it.
        if (prevPage == null) {
            mBtnPrev.setVisibility(View.GONE);
        }
    }

    /**
     * Left-aligns the first template child and sets its left margin to half the spare width,
     * centring it; for example, a landscape screenWidth of 1920 gives width 1305 and margin 307.
     */
    protected void contentLayout() {
        View v = rootView.getChildAt(0);
        int width = getContentWidth();
        int height = getContentHeight();

        FrameLayout.LayoutParams contentLP = (FrameLayout.LayoutParams) v.getLayoutParams();
        contentLP.width = width;
        contentLP.height = height;
        contentLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;//x坐标以左对齐
        contentLP.leftMargin = (screenWidth - width) / 2;

        v.setLayoutParams(contentLP);
        rootView.postInvalidate();
    }

    @Override
    protected void initView(int layoutID) {
        // Each call appends another child to the container; unlike Page.initView(int), rootView is
        // left as it is.
        View v = inflater.inflate(layoutID, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentLayoutWidth(), contentLayoutHeight());
        mLayoutContainer.addView(v, params);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBtnPrev) {
            forward();
        } else if (v == mBtnClose) {
            onClose();
        }
    }

    @Override
    protected void onClose() {
        // Finishes the Activity first, then reports code -2 with "cancel" if a login callback is
        // registered.
        super.onClose();
        LoginCallBack loginCallBack = GamePlatform.getInstance().getLoginCallBack();
        if (loginCallBack != null)
            loginCallBack.callback(-2, "cancel", "", null);
    }

    @Override
    public void onForward(int code, Bundle parameter) {
        super.onForward(code, parameter);
    }

    @Override
    public void setPrevPage(Page prevPage) {
        super.setPrevPage(prevPage);
        if (prevPage != null) {
            mBtnPrev.setVisibility(View.VISIBLE);
        }
    }

    protected int contentLayoutWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    protected int contentLayoutHeight() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Portrait takes 90 percent of screenWidth; other orientations use getScaleWidth, which is
     * 0.68 unless a subclass overrides it.
     */
    protected int getContentWidth() {
        if (Utils.getOrientation(activity).equals("portrait")) {
            return (int) (screenWidth * 0.9f);
        } else {
            return (int) (screenWidth * getScaleWidth());
        }
    }

    protected int getContentHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    protected float getScaleWidth() {
        return 0.68f;
    }

    protected float getScaleHeight() {
        return 0.70f;
    }
}
