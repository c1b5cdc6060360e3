// Stand-in for the refreshview library's PtrFrameLayout (the library is served by no registry):
// a frame whose first child, pulled down when the PtrHandler allows it, starts a refresh that
// refreshComplete() ends.
package saas.beyondbit.com.refreshview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private float downY;
    private boolean pulling;
    private boolean refreshing;
    private final int touchSlop;
    private final int refreshOffset;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void refreshComplete() {
        refreshing = false;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null || ptrHandler == null) {
            return super.dispatchTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && dy > touchSlop && ptrHandler.checkCanDoRefresh(this, content, null)) {
                    pulling = true;
                }
                if (pulling) {
                    content.setTranslationY(Math.max(0, dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (content.getTranslationY() >= refreshOffset) {
                        refreshing = true;
                        content.setTranslationY(refreshOffset);
                        ptrHandler.onRefreshBegin(this);
                    } else {
                        content.setTranslationY(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
