/*
 * Shares the current page through the system share sheet. Title, description, image URL and the
 * screenshot flag come from the JSON arguments. When a screenshot of the web view is saved, it is
 * attached as a JPEG through FileProvider, otherwise plain text is shared.
 */
package com.eltevo.saas.serviceModelFactory;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.component.SaveViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

//分享
public class SnsService extends Service {
    public SnsService() {
    }

    public void share(String args) {
        Log.i("alexTest", "share: " + args);
        try {
            JSONObject jsonObject = new JSONObject(args);

            String title = null;
            String description = "";
            String imageURL = "";
            boolean appShot = true;
            // A null or absent title falls back to the web view's current title, but only in a
            // TitleActivity; elsewhere it stays null.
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
            // Screenshots are on by default; only an explicit false skips them.
            if (jsonObject.has("isScreenShot")) {
                appShot = jsonObject.getBoolean("isScreenShot");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // With description "hi" and no imgUrl, the text is "hi" followed by a newline.
            intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + imageURL);
            intent.setType("text/plain");
            // 截图分享: 当前网页存为图片后附上
            String shot = appShot ? SaveViewUtil.saveScreen(getWebView(), 0, 0) : null;
            if (shot != null) {
                // The authority must match a FileProvider declared for this package. The
                // read-grant flag lets the chosen app open the file.
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(shot));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The chooser shows the same title; a JSONException above skips sharing entirely.
            getContext().startActivity(Intent.createChooser(intent, title));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
