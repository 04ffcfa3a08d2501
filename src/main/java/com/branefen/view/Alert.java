/*
 * Wraps an Android Dialog whose content is the gamesdk_dialog_alert layout, styled with
 * gamesdk_dialog_style. Every setter finds a child view by resource name through Utils, fills it
 * in and makes it visible, so a part appears only once it has been set. Button clicks are passed
 * to an Alert.OnClickListener together with this Alert, which lets a listener dismiss the dialog.
 * setClose without a listener uses one that dismisses the dialog.
 */
package com.branefen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.utils.Utils;

/**
 * The SDK's dialog (layout gamesdk_dialog_alert): a first and second text or a content view, a
 * positive and a negative button and a close button, each shown only once set.
 */
public class Alert {

    /**
     * The listener gets the Alert as well as the view, so one listener can close or read the
     * dialog it belongs to without holding a reference to it.
     */
    public interface OnClickListener {
        void onClick(Alert alert, View v);
    }

    private final Dialog dialog;
    private final View root;

    public Alert(Context context) {
        dialog = new Dialog(context, Utils.findResID(context, "gamesdk_dialog_style", "style"));
        root = LayoutInflater.from(context).inflate(Utils.findLayoutID(context, "gamesdk_dialog_alert"), null);
        dialog.setContentView(root);
    }

    private View find(String name) {
        // The id is looked up from its name on every call, not cached.
        return root.findViewById(Utils.findID(root.getContext(), name));
    }

    private void setText(String name, CharSequence text) {
        TextView view = (TextView) find(name);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A null text leaves the label the layout gives the view; the close button is set up this way.
     * Each call replaces any earlier click listener on that view.
     */
    private void setButton(String name, CharSequence text, final OnClickListener listener) {
        if (text != null) {
            setText(name, text);
        }
        View button = find(name);
        // Made visible here as well, because setText is skipped when text is null.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(Alert.this, v);
            }
        });
    }

    public void setFirstText(CharSequence text) {
        setText("gamesdk_alert_first_text", text);
    }

    public void setSecondText(CharSequence text) {
        setText("gamesdk_alert_second_text", text);
    }

    public void setContentView(View view) {
        // Each call appends another child to the content container, so two calls show two views.
        ViewGroup content = (ViewGroup) find("gamesdk_alert_content");
        content.addView(view);
        content.setVisibility(View.VISIBLE);
    }

    public void addPositive(String text, OnClickListener listener) {
        setButton("gamesdk_alert_positive", text, listener);
    }

    public void addNegative(String text, OnClickListener listener) {
        setButton("gamesdk_alert_negative", text, listener);
    }

    /**
     * Shows the close button, which dismisses the dialog.
     */
    public void setClose(boolean show) {
        setClose(show, new OnClickListener() {
            @Override
            public void onClick(Alert alert, View v) {
                alert.dismiss();
            }
        });
    }

    public void setClose(boolean show, OnClickListener listener) {
        if (show) {
            setButton("gamesdk_alert_close", null, listener);
        } else {
            // GONE rather than INVISIBLE, so the hidden close button takes no space in the layout.
            find("gamesdk_alert_close").setVisibility(View.GONE);
        }
    }

    public void setCancelable(boolean cancelable) {
        // With false, the back key no longer closes the dialog.
        dialog.setCancelable(cancelable);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
