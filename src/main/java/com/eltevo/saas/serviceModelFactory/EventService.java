/*
 * Lets the page subscribe to the activity's back button. Calling add with eventName "backbutton"
 * sets TitleActivity's isInterceptNative and installs a touch-back listener, and add also stores
 * the callback ID and event name in a CateEventInfo that is handed to the activity. When the
 * activity reports a back press with isGo true, asyncSend sends the event name to the stored
 * callback. remove clears the interception flag and returns its parameters unchanged.
 */
package com.eltevo.saas.serviceModelFactory;

import android.util.Log;

import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.dataInfo.CateEventInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventService extends Service {
    /**
     * Created on the first add and then reused, so a later add overwrites the callback ID and
     * event name that asyncSend reads.
     */
    private CateEventInfo info;
    public void add(String actionParams){
        Log.i("jerryTest", "add: "+actionParams);
        try {
            JSONObject json = new JSONObject(actionParams);
            String eventName = null;
            if(!json.isNull("eventName")){
                eventName = json.getString("eventName");
            }
            // This runs before info is filled in; the listener only reads info later, when a back
            // press arrives.
            asyncDoEvent(eventName);
            if(info == null){
                info = new CateEventInfo();
            }
            info.setCallBackId(getCallbackId());
            info.setEventName(eventName);
            //因为在这里我们真正要做的是对activity中的点击返回时，我们执行的操作，在这里，我们是在js中定义了一个function，通过调用获得一个CallbackId
            //通过这个值我们就能获得对应的函数的，但是在下一次方法调用执行的是我们做的操作，所以我们是需要把scallbackid给传回activity的
            //所以我们就不把这个callbackid返回，直接将这个对象变量直接传过去
            if(getContext() instanceof TitleActivity){
               ((TitleActivity)getContext()).info = info;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public ServiceResult remove(String actionParams){
        Log.i("jerryTest", "remove: "+actionParams);
        //当调用这个方法的时候，我们的拦截应该切换为false
        if(getContext() instanceof TitleActivity){
            ((TitleActivity)getContext()).isInterceptNative = false;
        }
        return Content(actionParams);
    }

    /**
     * 先准备 事件
     * @param eventName
     */
    private void asyncDoEvent(String eventName){
        // Only "backbutton" in a TitleActivity context sets up interception, but every name is
        // still stored in info.
        if("backbutton".equals(eventName)){
            if(getContext() instanceof TitleActivity){
                //这个时候我们需要将这个点击事做的动作给存储下来
                Log.i("jerryTest", "asyncDoEvent: hahah");
                ((TitleActivity)getContext()).isInterceptNative = true;
                //监听实现
                ((TitleActivity)getContext()).setTouchBackData(new TitleActivity.getTouchBackListener() {
                    @Override
                    public void touchBack(boolean isGo) {
                        Log.i("jerryTest", "touchBack: "+isGo);
                        if(isGo) {
                            asyncSend(eventName);
                        }
                    }
                });
            }else if(eventName.equals("")){

            }
        }
    }
    public void asyncSend(String eventName){
        Log.i("jerryTest", "asyncSend: 发送了");
        AsyncServiceResult result = new AsyncServiceResult();
        result.setContext(getContext());
        result.setWebView(getWebView());
        // The callback ID and event name come from info, not from the current call, so the answer
        // goes to the callback saved by the latest add.
        result.setCallbackID(info.getCallBackId());
        HashMap hashMap = new HashMap();
        hashMap.put("eventName", info.getEventName());
        result.setData(hashMap);
        result.execute(false);
    }
}
