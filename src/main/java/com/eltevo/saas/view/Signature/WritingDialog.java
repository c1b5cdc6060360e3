/*
 * Builds a signature dialog in code: a drawing view 300 dp tall above a row of three equal-width
 * buttons. SignView keeps a white Bitmap the size of the view. A stroke grows in a Path while the
 * finger moves and is painted into the Bitmap when the finger lifts. Confirm hands that Bitmap to
 * the callback without closing the dialog, cancel closes it, and clear wipes the Bitmap.
 */
package com.eltevo.saas.view.Signature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 手写签名框：手指书写，清除、取消、确定；确定把签名作为Bitmap交给OnGetConfirmPicture。
 */
public class WritingDialog extends Dialog {

    public WritingDialog(Context context, final OnGetConfirmPicture onGetConfirmPicture) {
        super(context);
        setTitle("请签名");
        final SignView signView = new SignView(context);
        LinearLayout buttons = new LinearLayout(context);
        String[] names = {"清除", "取消", "确定"};
        for (int i = 0; i < names.length; i++) {
            // The index is copied to a final local so the anonymous listener knows which button
            // fired: 0 is clear, 1 is cancel, 2 is confirm.
            final int which = i;
            Button button = new Button(context);
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (which == 0) {
                        signView.clear();
                    } else if (which == 1) {
                        cancel();
                    } else {
                        // The callback gets the view's own Bitmap field, which stays null until
                        // the view has been laid out.
                        onGetConfirmPicture.onGetConfirm(signView.bitmap);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the three buttons.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 300 dp to pixels; at density 2.0 this is 600 px.
        int height = (int) (300 * context.getResources().getDisplayMetrics().density);
        root.addView(signView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * 画板：笔画画在白底的Bitmap上
     */
    static class SignView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Package-private so the dialog's confirm button can read it. It is replaced on every size
         * change, which drops earlier strokes.
         */
        Bitmap bitmap;
        private Canvas canvas;

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // clear() fills the new Bitmap with white. It needs bitmap to be set, and that only
            // happens here.
            clear();
        }

        void clear() {
            bitmap.eraseColor(Color.WHITE);
            path.reset();
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
                // A stroke becomes permanent in the Bitmap only on lift. Until then, onDraw draws
                // the Path over the Bitmap.
                canvas.drawPath(path, paint);
                path.reset();
            }
            invalidate();
            // Returning true keeps the MOVE and UP events of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(bitmap, 0, 0, null);
            c.drawPath(path, paint);
        }
    }
}
