package com.eltevo.saas.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltevo.saas.R;

/**
 * Status Change View
 * if the web's diffrent status,will show diffrent XML
 */
public class StatusChangeView extends RelativeLayout {
    /**
     * Only set in onFinishInflate, so every show method must be called after inflation has
     * finished.
     */
    private LayoutInflater mInflater;

    //Error status layout ID
    private int mErrorViewID;
    //No NET status layout ID
    private int mNoNetViewID;
    //Normail status layout ID
    private int mNormalViewID;
    //Video's full creen status layout ID
    private int mFullVideoViewID;
    //Have no resources status layout ID
    private int mNoResourcesViewID;

    //Error layout
    private View mErrorView;
    //No no net layout
    private View mNoNetView;
    //Normal layout
    private View mNormalView;
    //Full screen layout
    private View mFullVideoView;
    //Have no resources layout
    private View mNoResourcesView;


    //Status:Norml,Error,NoNet,haveno,full
    private int mViewStatus;
    //pulltorefresh
    private PullableSaasWebview pullableSaasWebview;

    /**
     * One MATCH_PARENT params object for every status view, so each status layout fills this
     * container.
     */
    private final ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    //ClickListener
    private OnClickListener mOnClickListener;


    //NOT INT DATA,DEFAULT
    private static final int NULL_RESOURCE_ID = -1;

    //Nomal Type DEFAULT
    public static final int STATUS_NOMAL = 401;
    //No NET Type DEFAULT,if have no net
    public static final int STATUS_NONET = 402;
    //websits Error Type DEFAULT
    public static final int STATUS_ERROR = 403;
    //have no resources Type DEFAULT
    public static final int STATUS_NO_RESOURCES = 404;
    //FULL SCREEN Type DEFALUT
    public static final int STATUS_FULL_VIDEO = 405;


    public StatusChangeView(Context context) {
        this(context, null);
    }

    public StatusChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //get the defalut setting
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StatusChangeView, defStyle, 0);

        //Set the Value,if have no value,the default layout is used
        mNormalViewID = ta.getResourceId(R.styleable.StatusChangeView_normalView, R.layout.status_normal_view);
        mNoNetViewID = ta.getResourceId(R.styleable.StatusChangeView_noNetView, R.layout.status_no_net_view);
        mErrorViewID = ta.getResourceId(R.styleable.StatusChangeView_errorView, R.layout.status_error_view);
        mNoResourcesViewID = ta.getResourceId(R.styleable.StatusChangeView_noResourcesView, R.layout.status_no_resources_view);
        mFullVideoViewID = ta.getResourceId(R.styleable.StatusChangeView_fullVideoView, R.layout.status_full_video_view);

        //must recycle after use it
        ta.recycle();
        Log.i("jerryTest","StatusChangeView: 初始话");

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created here rather than in the constructor, so the normal view is added only after the
        // XML children.
        mInflater = LayoutInflater.from(getContext());
        Log.i("jerryTest","onFinishInflate: +准备初始化正常的");
        // The view starts in the normal status, with the normal layout inflated straight away.
        showNormal();
    }

    /**
     * get view current status
     *
     * @return STATUS_NOMAL,STATUS_NONET,STATUS_ERROR,STATUS_NORESOURCES,STATUS_FULLVIEOE
     */
    public int getViewStatus() {
        return mViewStatus;
    }

    /**
     * Diffrent Status View click event
     *
     * @param onClickListener When status is error,noresources,nonet,and click, will call method
     */
    public void setOnAnotherClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Each status view is inflated at most once and kept. Later calls only switch visibility.
     */
    public final void showNormal() {
        Log.i("jerryTest","showNormal: 初始话");
        mViewStatus = STATUS_NOMAL;
        //If normal view is null && view id exit, the view need add to this view.
        if (mNormalView == null && mNormalViewID != NULL_RESOURCE_ID) {
            mNormalView = mInflater.inflate(mNormalViewID, null);
            // Index 0 puts each new status view underneath the children already added. Only
            // visibility decides which one shows.
            addView(mNormalView, 0, mLayoutParams);
        }
        showViewByStatus(mViewStatus);

    }

    /**
     * Views not yet inflated are null and skipped. Every other view is set to GONE, so exactly one
     * status view is visible.
     */
    private void showViewByStatus(int status) {
        if (mFullVideoView != null)
            mFullVideoView.setVisibility(status == STATUS_FULL_VIDEO ? VISIBLE : GONE);
        if (mNoResourcesView != null)
            mNoResourcesView.setVisibility(status == STATUS_NO_RESOURCES ? VISIBLE : GONE);
        if (mErrorView != null)
            mErrorView.setVisibility(status == STATUS_ERROR ? VISIBLE : GONE);
        if (mNoNetView != null)
            mNoNetView.setVisibility(status == STATUS_NONET ? VISIBLE : GONE);
        if (mNormalView != null)
            mNormalView.setVisibility(status == STATUS_NOMAL ? VISIBLE : GONE);
    }

    /**
     * Show When web's status is errpr
     */
    public final void showError() {

        mViewStatus = STATUS_ERROR;
        if (mErrorView == null) {
            // The listener is attached only when the view is first inflated. Calling
            // setOnAnotherClickListener after that does not reach this view.
            mErrorView = mInflater.inflate(mErrorViewID, null);
            if (mOnClickListener != null && mErrorView != null) {
                mErrorView.setOnClickListener(mOnClickListener);
            }
            addView(mErrorView, 0, mLayoutParams);
        }
        showViewByStatus(mViewStatus);

    }

    /**
     * Show When web's status is full screen
     */
    public final void showFullVideo() {

        mViewStatus = STATUS_FULL_VIDEO;
        if (mFullVideoView == null) {
            mFullVideoView = mInflater.inflate(mFullVideoViewID, null);
            if (mOnClickListener != null && mFullVideoView != null) {
                mFullVideoView.setOnClickListener(mOnClickListener);
            }
            addView(mFullVideoView, 0, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * Show When web's status is no NET
     */
    public final void showNoNet() {

        mViewStatus = STATUS_NONET;
        if (mNoNetView == null) {
            mNoNetView = mInflater.inflate(mNoNetViewID, null);
            if (mOnClickListener != null && mNoNetView != null) {
                mNoNetView.setOnClickListener(mOnClickListener);
            }
            addView(mNoNetView, 0, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * Show When web's status is have no resources
     */
    public final void showNoResources() {

        mViewStatus = STATUS_NO_RESOURCES;
        if (mNoResourcesView == null) {
            mNoResourcesView = mInflater.inflate(mNoResourcesViewID, null);
            if (mOnClickListener != null && mNoResourcesView != null) {
                mNoResourcesView.setOnClickListener(mOnClickListener);
            }
            addView(mNoResourcesView, 0, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }


}
