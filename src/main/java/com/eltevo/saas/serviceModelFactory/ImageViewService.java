/*
 * Opens a full-screen image preview from a JSON request. The image list is parsed with Gson into
 * parallel URL and title lists, and ShowPicActivity is started at the requested index with the web
 * view's recorded touch coordinates.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eltevo.saas.R;
import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.ShowPicActivity;
import com.eltevo.saas.dataInfo.ImageViewServiceItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ImageViewService extends Service {


    public ImageViewService() {
    }


    //显示预览图片
    public void show(String args) {
        Log.i("alexTest", "show: " + args);

        Gson gson = new Gson();
        gson.fromJson(args, ImageViewServiceItem.class);

        ImageViewServiceItem item = gson.fromJson(args, ImageViewServiceItem.class);

        int currentIndex = item.getCurrentIndex();
        // An index past the end falls back to the first image, e.g. index 5 with 3 images becomes
        // 0.
        if(currentIndex>=item.getImageList().size()){
            currentIndex = 0;
        }
        Context context = getContext();
        final ArrayList<String> picurl = new ArrayList<>();
        final ArrayList<String> title = new ArrayList<>();
        // The two lists share indexes, so title i belongs to picurl i.
        for (int i = 0; i < item.getImageList().size(); i++) {
            String url = item.getImageList().get(i).getUrl();
            picurl.add(url);
            title.add(item.getImageList().get(i).getTitle());
        }
        final ArrayList<Integer> coordinate = getWebView().getDispatchTouchEvent();
        // The preview opens only if the web view has recorded touch coordinates; with an empty
        // list nothing happens.
        if(coordinate.size()>0){
            Intent intent = new Intent(context, ShowPicActivity.class);
            intent.putStringArrayListExtra("picUrl", picurl);
            intent.putExtra("position", currentIndex);
            intent.putExtra("title", title);
            intent.putExtra("coordinate", coordinate);
            if (context instanceof BaseActivity) {

                BaseActivity activity = (BaseActivity) getContext();
                context.startActivity(intent);
                // Applied right after startActivity so the custom enter and exit animations are
                // used for this transition.
                activity.overridePendingTransition(R.anim.translateanimation,
                        R.anim.translateanimation_out);

            }
        }


    }

}
