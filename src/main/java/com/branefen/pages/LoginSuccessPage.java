/*
 * Shows a welcome view after login, then hands the result back. show() starts the in-animation;
 * when it ends, the out-animation is scheduled 300 ms later; when that ends, code 5 is forwarded
 * with the bundle this page was given.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class LoginSuccessPage extends Page {
	
	private Animation animWelcomeIn;
	private Animation animWelcomeOut;

	private LinearLayout vWelcome;
	
	/**
	 * The in-animation listener posts this on handler. It uses vWelcome, which initView sets
	 * during onCreate.
	 */
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			vWelcome.startAnimation(animWelcomeOut);
		}
	};

	public LoginSuccessPage(Activity activity) {
		super(activity, null);
	}

	public LoginSuccessPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}

	public LoginSuccessPage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}

	@Override
    protected void initView(String resName) {
        super.initView(resName);
    	vWelcome = (LinearLayout) findViewById("gamesdk_loginsuccess_welcome");
    }
	
    /**
     * Must complete before show(), because show() starts the animation on vWelcome and relies on
     * the listeners set here.
     */
    @Override
    protected void onCreate() {
    	super.onCreate();
    	initView("gamesdk_login_success");
    	
    	animWelcomeIn = AnimationUtils.loadAnimation(activity, findAnimID("gamesdk_welcome_in"));
    	animWelcomeOut = AnimationUtils.loadAnimation(activity, findAnimID("gamesdk_welcome_out"));
    	
    	animWelcomeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(delayRunnable, 300);
			}
		});
    	animWelcomeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The parameter holds the "user" that LoginMainPage put in it, which that page's
				// code 5 handler reads.
				forward(5, getParameter());
			}
		});
    }
	
	@Override
	public void show() {
		super.show();
		vWelcome.startAnimation(animWelcomeIn);
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
