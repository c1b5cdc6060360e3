/*
 * Builds a three-row dialog in code: take a photo, pick from the album, or cancel. The first two
 * dismiss the dialog and hand over to the hosting WebActivity, so the dialog must be created with
 * that activity as its context.
 */
package com.eltevo.saas.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevo.saas.activity.WebActivity;

/**
 * 选择拍照或从相册选取图片的对话框
 */
public class CameraOrPictureDialog extends Dialog {

    public CameraOrPictureDialog(final Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(choice(context, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the dialog before the activity continues; dismiss does
                // not call the cancel listener, unlike the Cancel row.
                dismiss();
                ((WebActivity) context).openCamare();
            }
        }));
        content.addView(choice(context, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((WebActivity) context).getbitmap();
            }
        }));
        content.addView(choice(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses and also notifies the cancel listener passed to the
                // constructor.
                cancel();
            }
        }));
        setContentView(content);
    }

    private static TextView choice(Context context, String text, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        // setTextSize takes scaled pixels (sp) by default.
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        // 16 dp in pixels: at density 2.0 this gives 32 px vertically and 96 px horizontally.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding * 3, padding, padding * 3, padding);
        tv.setOnClickListener(listener);
        return tv;
    }
}
