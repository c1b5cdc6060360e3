package com.eltevo.saas.serviceModelFactory;

import android.util.Log;

import com.eltevo.saas.activity.TitleActivity;

import org.json.JSONException;
import org.json.JSONObject;

//分享
public class SnsService extends Service {
    public SnsService() {
    }

    public void share(String args) {
        Log.i("alexTest", "share: " + args);
        try {
            JSONObject jsonObject = new JSONObject(args);

            String title;
            String description;
            String imageURL;
            boolean appShot = true;
            if (jsonObject.isNull("title")) {
                if (getContext() instanceof TitleActivity) {
                    title = getWebView().getCurrentTitle();
                }
            } else {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("description")) {
                description = jsonObject.getString("description");
            }
            if (jsonObject.has("imgUrl")) {
                imageURL = jsonObject.getString("imgUrl");
            }
            if (jsonObject.has("isScreenShot")) {
                appShot = jsonObject.getBoolean("isScreenShot");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
