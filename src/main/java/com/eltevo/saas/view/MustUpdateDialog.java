/*
 * A Dialog on the dialog_ios layout whose texts and button listeners are collected in a Builder
 * and applied in create(). The constructor is private, so create() is the only way to get an
 * instance. It inflates the layout, fills the title and message, then sets up the left and right
 * buttons. The dialog is not cancelable, so back and outside taps do not close it, and a button
 * listener must dismiss it.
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
 * 版本更新提示框：标题、内容、右侧按钮（立即更新），可选左侧按钮（忽略）。不能用返回键取消。
 */
public class MustUpdateDialog extends Dialog {

    private MustUpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ios);
        setCancelable(false);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        private String contentText;
        private String leftText;
        private String rightText;
        private View.OnClickListener leftOnClick;
        private View.OnClickListener rightOnClick;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftOnClick(View.OnClickListener leftOnClick) {
            this.leftOnClick = leftOnClick;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightOnClick(View.OnClickListener rightOnClick) {
            this.rightOnClick = rightOnClick;
            return this;
        }

        public MustUpdateDialog create() {
            // The private constructor has already set the content view, so the findViewById calls
            // below find the layout's views.
            MustUpdateDialog dialog = new MustUpdateDialog(context);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(titleText);
            ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(contentText);
            // A side whose text was never set keeps the layout's own state, which is how the left
            // (ignore) button stays optional.
            setButton((Button) dialog.findViewById(R.id.dialog_left), leftText, leftOnClick);
            setButton((Button) dialog.findViewById(R.id.dialog_right), rightText, rightOnClick);
            return dialog;
        }

        private void setButton(Button button, String text, View.OnClickListener listener) {
            // Null text skips the button entirely, so its listener is not attached even if one was
            // set.
            if (text != null) {
                button.setText(text);
                button.setOnClickListener(listener);
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}
