/*
 * Wraps a plain Dialog built from the dialog_ios layout and offers chainable setters for the
 * title, the message and two buttons. builder() must be called first: it creates the Dialog and
 * looks up the four views, and every setter as well as show and dismiss use those fields. A button
 * becomes visible only once its setter runs. Clicks go straight to the given listener, which has
 * to dismiss the dialog itself.
 */
package com.eltevo.saas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltevo.saas.R;

/**
 * iOS风格提示框：标题、一行可点击的信息、左（取消类）右（确定类）两个按钮。
 * 用法：new IosDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()。
 * 按钮只回调调用方，由调用方决定是否关闭。
 */
public class IosDialog {
    private Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnNegative;
    private Button btnPositive;

    public IosDialog(Context context) {
        this.context = context;
    }

    public IosDialog builder() {
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ios);
        tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        tvMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        btnNegative = (Button) dialog.findViewById(R.id.dialog_left);
        btnPositive = (Button) dialog.findViewById(R.id.dialog_right);
        return this;
    }

    public IosDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public IosDialog setMsg(String msg, int color, View.OnClickListener listener) {
        tvMsg.setText(msg);
        tvMsg.setTextColor(color);
        // Setting a listener also makes the message clickable.
        tvMsg.setOnClickListener(listener);
        return this;
    }

    public IosDialog setPositiveButton(String text, View.OnClickListener listener) {
        btnPositive.setText(text);
        btnPositive.setOnClickListener(listener);
        btnPositive.setVisibility(View.VISIBLE);
        return this;
    }

    public IosDialog setNegativeButton(String text, View.OnClickListener listener) {
        btnNegative.setText(text);
        btnNegative.setOnClickListener(listener);
        btnNegative.setVisibility(View.VISIBLE);
        return this;
    }

    public IosDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
