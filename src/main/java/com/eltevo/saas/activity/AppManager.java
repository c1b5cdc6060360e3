/*
 * Keeps a process-wide stack of WebviewInfoActivity pages behind a lazily created singleton, so
 * pages can be pushed when they open and closed from the top down. popUntilPopupActivity closes
 * pages until it reaches one in popup mode.
 */
package com.eltevo.saas.activity;

import android.util.Log;

import java.util.Stack;

/**
 * activity管理类
 */
public class AppManager {
	private static final String TAG="teamTest";
	private static Stack<WebviewInfoActivity> activityStack = new Stack<>();
    private static AppManager instance;
    
    private AppManager(){}
    /**活动管理类单例*/
    public static AppManager getAppManager(){
        if (instance == null) {
            instance=new AppManager();
        }
        return instance;
    }
    /**直接添加到堆栈的顶部    */
    public void pushActivity(WebviewInfoActivity activity){
        Log.e(TAG, "push stack activity:"+activity);
        activityStack.add(activity);
    }
    /**从堆栈中移除指定的Activity*/
    public void popActivity(WebviewInfoActivity activity){
        if (activity != null) {
        	activity.close();
            Log.e(TAG, "remove current activity:"+activity);
            activityStack.remove(activity);
        }
    }
    
    /**
     * 一直弹，直到第一个为pop-up状态的activity.
     *
     * @return
     */
    public BaseActivity popUntilPopupActivity() {
        while (!activityStack.empty()) {
            WebviewInfoActivity activity = activityStack.pop();
            // The popup page found here has already been popped off the stack, but it is returned
            // still open; only the non-popup pages on the way are closed.
            if (BaseActivity.MODE_POPUP.equals(activity.getMode())) {
                //找到pop-up状态时退出.
                Log.i(TAG, "popUntilPopupActivity: 是popUpAty");
                return activity;
            } else {
                //其它状态时关闭activity.
                popActivity(activity);
            }
        }
        return null;
    }

    /**获得当前在堆栈顶部的activity*/
    public BaseActivity currentActivity(){
        // lastElement throws NoSuchElementException on an empty stack, so call this only after a
        // page has been pushed.
        return activityStack.lastElement();
    }
    /**移除堆栈顶部的activity*/
    public void popActivity(){
        // The page is popped first, so the remove inside popActivity(activity) finds nothing to
        // remove; close still runs on the page.
        WebviewInfoActivity activity=activityStack.empty() ? null : activityStack.pop();
        if (activity != null) {
        	popActivity(activity);
        }
    }

}
