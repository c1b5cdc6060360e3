// Stand-in for the refreshview library's PtrHandler (the library is served by no registry).
package saas.beyondbit.com.refreshview.refresh;

import android.view.View;

public interface PtrHandler {
    /** Asked when the content is pulled down; true lets the pull start. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** Called when a pull is released far enough; the frame refreshes until refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
