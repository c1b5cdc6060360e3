/*
 * Provides a shared title-bar frame for activities. onCreate inflates the frame layout, looks up
 * the bar views, styles the status bar and title bar from the stored config, loads the icon font
 * and wires the title and home clicks. Calls that subclasses make to setContentView are redirected
 * into the frame's content area, so their layouts appear under the bar. Right-side toolbar buttons
 * (icon glyphs looked up in a font's JSON map, or plain text) are tracked in biaoshi by
 * identifier; clicking one runs an AsyncServiceResult with the callback id, context and
 * SaasWebView given when the button was added.
 */
package com.eltevo.saas.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevo.saas.R;
import com.eltevo.saas.dataInfo.CateEventInfo;
import com.eltevo.saas.http.obj.Config;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;
import com.eltevo.saas.utiletool.GetConfigObject;
import com.eltevo.saas.utiletool.ImmersiveTitleBarUtils;
import com.eltevo.saas.utiletool.UtilDimen;
import com.eltevo.saas.view.SaasWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bar method uses views that onCreate looks up, so none of them may be called before
 * onCreate has run.
 */
public class TitleActivity extends BaseActivity {
    public static String url;
    TextView tvUrl;
    LinearLayout llTitleHome;
    TextView tvLeftButton;//图标按钮控制器
    TextView tvBackButton;//后退图标按钮
    TextView tvTitleText;//title文本
    LinearLayout llTitleContent;//实际的内容
    RelativeLayout rlTitleBar;
    LinearLayout linearLayout;
    String colorString;
    /**
     * Maps each toolbar identifier to its button; while an identifier is present, setRightText and
     * addTextToolbar ignore it, until delRightText or delAllToolBarText frees it.
     */
    HashMap<String, TextView> biaoshi = new HashMap<>();
    boolean allowTransparency;//是否允许透明
    boolean isDefaultShowTitleBar;//是否显示titleBar
    boolean isImmersiveStatusBar;//是否显示状态栏
    public Context webViewContext;
    private ProgressDialog dialog;
    public CateEventInfo info;
    public boolean isInterceptNative = false;
    /**
     * Set to true when either add method starts building a button, and set to false once the map
     * is emptied through delRightText or delAllToolBarText.
     */
    boolean hasRightToolBar = false;

    public int backCode = -1;
    public boolean isLoginView = false;
    public static final String loginUrl = "/Web/App/core/user/user_login.html";//登录界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class overrides setContentView to add views
        // into llTitleContent; calling the override here would use llTitleContent before findviews
        // has assigned it.
        super.setContentView(R.layout.activity_title);//显示这一个activity
        // Must run first, because the three calls after it use the views it looks up.
        findviews();
        initIsNeedTitleBar();//一些功能的初始化配置
        initAwesomeFont();//初始化图标库
        initListener();//监听事件
    }

    private void initListener() {
        tvTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only titles longer than 8 characters open ShowTitleTextActivity with the full
                // text: a 9-character title opens it, an 8-character one does nothing.
                int length = tvTitleText.getText().length();
                if (length > 8) {
                    Intent intent = new Intent(TitleActivity.this, ShowTitleTextActivity.class);
                    intent.putExtra("title", tvTitleText.getText());
                    startActivity(intent);
                }
            }
        });
        // findviews hides this home view; it only shows after isRightHome(true).
        llTitleHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TitleActivity.this, MainNewActivity.class);
                startActivity(intent);
            }
        });
    }

    public void isRightHome(boolean isShow) {
        if (isShow) {
            llTitleHome.setVisibility(View.VISIBLE);
        } else {
            llTitleHome.setVisibility(View.GONE);
        }
    }

    //暴露的接口
    public LinearLayout getLlTitleHome() {
        return llTitleHome;
    }

    protected void onRefresh() {
    }

    protected void setRefreshUrl(String url) {
        tvTitleText.setText(url);
    }

    protected void setStatusBar(String color) {
        ImmersiveTitleBarUtils.setColor(this, color);
    }

    private void initIsNeedTitleBar() {
        try {
            // Any exception here, such as Color.parseColor rejecting a malformed colorString, is
            // caught and printed, and the bar keeps whatever styling the layout gave it.
            Config config = GetConfigObject.getConfig(app.getStorage().getConfig());
            // A missing config, or one with no immersive section, gets the defaults: bar shown,
            // immersive status bar on, no transparency, and color "#3492E9".
            if (config == null || config.getImmersiveStatusBar() == null) {
                isDefaultShowTitleBar = true;
                isImmersiveStatusBar = true;
                allowTransparency = false;
                colorString = "#3492E9";
            } else {
                isDefaultShowTitleBar = config.isDefaultShowTitleBar();
                isImmersiveStatusBar = config.getImmersiveStatusBar().isEnabled();
                allowTransparency = config.getImmersiveStatusBar().isAllowTransparency();
                colorString = config.getImmersiveStatusBar().getBackgroundColor();
            }
            // Chooses one of three styles. If the bar is off and immersive is on, the bar is
            // hidden and the status bar is made translucent, colored unless transparency is
            // allowed. If immersive is on with the bar shown, the status bar and the bar share one
            // color. Otherwise only the bar is colored. For example, bar off with immersive off
            // falls to the last branch, so the bar is still shown.
            if (!isDefaultShowTitleBar && isImmersiveStatusBar) {//代表不显示的标题蓝,显示透明状态栏,如果不允许透明的话,
                if (!allowTransparency) {
                    rlTitleBar.setVisibility(View.GONE);
                    ImmersiveTitleBarUtils.setTranslucentNeedColor(this, colorString);
                } else {
                    rlTitleBar.setVisibility(View.GONE);
                    ImmersiveTitleBarUtils.setTranslucent(this);
                }
            } else if (isImmersiveStatusBar) {
                setStatusBar(colorString);//代表显示标题,显示透明状态栏
                rlTitleBar.setBackgroundColor(Color.parseColor(colorString));
                Log.i("teamTest", "initIsNeedTitleBar: 但需要标题和透明状态栏");
            } else {
                rlTitleBar.setBackgroundColor(Color.parseColor(colorString));//设置背景颜色,默认显示标题
                Log.i("teamTest", "initIsNeedTitleBar: 不需要透明透明状态栏,但需要标题");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initAwesomeFont() {
        // Both buttons start in fontawesome; setLeftTextBtnClose and showBackButton switch them to
        // font-cop before drawing their own glyphs.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        tvLeftButton.setTypeface(typeface);
        tvBackButton.setTypeface(typeface);
    }

    private void findviews() {
        llTitleContent = (LinearLayout) findViewById(R.id.title_ll_content);
        tvTitleText = (TextView) findViewById(R.id.title_tv_titleText);
        tvLeftButton = (TextView) findViewById(R.id.title_tv_leftButton);
        tvBackButton = (TextView) findViewById(R.id.title_tv_backButton);
        linearLayout = (LinearLayout) findViewById(R.id.title_ll_rightButton);
        rlTitleBar = (RelativeLayout) findViewById(R.id.title_rl_titleBar);
        llTitleHome = (LinearLayout) findViewById(R.id.title_rightHome);
        llTitleHome.setVisibility(View.GONE);
    }


    /**
     * Adds an icon button. The font's JSON map gives icon_name a value whose first character is
     * dropped, and the remaining hex is drawn as one glyph in the font loaded from font + ".ttf".
     * For example, the value "\e919" becomes "e919".
     */
    public void setRightText(String identifier, final String font, String icon_name, final String callBackID, final Context context, final SaasWebView webView) {
        // An identifier that is already present returns with nothing changed, even if font or
        // icon_name differ from the first call.
        if (biaoshi.containsKey(identifier)) {
            Log.i("jerryTest", "setRightText: 存在过这个id");
            return;//找打了,不用设置
        }
        // The flag and the container's visibility are set before the icon lookup, and the early
        // return at the null-code check does not reset them.
        hasRightToolBar = true;
        TextView tiem = new TextView(this);
        String code = null;
        linearLayout.setVisibility(View.VISIBLE);
        int px = (int) UtilDimen.dp2px(40, this);
        tiem.setHeight(px);
        tiem.setWidth(px);
        tiem.setTextSize(20);
        tiem.setGravity(Gravity.CENTER_VERTICAL);
        tiem.setTextColor(Color.WHITE);

        tiem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("jerryTest", "onClick: 点击right" + "tool");
                AsyncServiceResult result = new AsyncServiceResult();
                result.setCallbackID(callBackID);
                result.setWebView(webView);
                result.setContext(context);
                result.setData(callBackID);
                result.execute(false);
            }
        });

        // Registered before the lookup and removed again when no code is found, so the identifier
        // is free for a later attempt.
        biaoshi.put(identifier, tiem);

        Log.i("jerryTest", "setRightText: " + font);
        Typeface typeface = Typeface.createFromAsset(getAssets(), (font + ".ttf"));
        tiem.setTypeface(typeface);
        //获取到字体的编码
        try {
            // getToolBarCode knows only font-cop and fontawesome. Any other font name returns null,
            // read as an empty map.
            String fontMap = getToolBarCode(font);
            JSONObject jsonObject = new JSONObject(fontMap == null ? "{}" : fontMap);
            if (jsonObject.has(icon_name)) {
                String string = jsonObject.getString(icon_name);
                // An empty value makes substring throw StringIndexOutOfBoundsException, which the
                // JSONException handler does not catch.
                code = string.substring(1, string.length());//去掉\
                Log.i("jerryTest", "setRightText: " + code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // code is still null here if icon_name is not in the font's map: no button is added.
        if (code == null) {
            biaoshi.remove(identifier);
            return;
        }
        setTextViewButtonText(tiem, code);
        linearLayout.addView(tiem);
    }

    /**
     * Resets all toolbar state at once: the flag, the identifier map, the child views and the
     * container's visibility.
     */
    public void delAllToolBarText() {
        hasRightToolBar = false;
        biaoshi.clear();
        linearLayout.removeAllViews();
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the button and frees its identifier, but the view stays a child of linearLayout;
     * adding the same identifier again creates a second view. Unknown identifiers only trigger the
     * empty-map check.
     */
    public void delRightText(String identifier) {//移除效果
        Log.i("jerryTest", "delRightText: " + linearLayout.getTag());
        if (biaoshi.get(identifier) != null) {
            biaoshi.get(identifier).setVisibility(View.GONE);
            biaoshi.remove(identifier);
        }
        if (biaoshi.size() == 0) {
            hasRightToolBar = false;
        }

    }

    /**
     * Unknown identifiers are ignored; a button that is not clickable does not run its listener,
     * so its callback is not sent.
     */
    public void disableRightText(String identifier, boolean disable) {
        if (biaoshi.containsKey(identifier)) {
            if (disable) {
                biaoshi.get(identifier).setClickable(false);
            } else {
                biaoshi.get(identifier).setClickable(true);

            }
        }
    }

    /**
     * Adds a plain-text button with the same click path as setRightText. It is 40dp high and as
     * wide as its content, with a 10px right margin, whereas icon buttons are fixed 40dp squares.
     */
    public void addTextToolbar(String identifier, String title, final String callBackID, final Context context, final SaasWebView webView) {
        if (biaoshi.containsKey(identifier)) {
            Log.i("jerryTest", "addTextToolbar: 已经存在");
            return;
        }
        hasRightToolBar = true;
        TextView tiem = new TextView(this);
        linearLayout.setVisibility(View.VISIBLE);
        tiem.setTextColor(Color.WHITE);

        int px = (int) UtilDimen.dp2px(40, this);
        tiem.setSingleLine(true);
        tiem.setHeight(px);
        tiem.setTextSize(16);
        tiem.setGravity(Gravity.CENTER_VERTICAL);
        // The same params object is set on the view and passed to addView, so the margin holds
        // either way.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        tiem.setLayoutParams(params);

        biaoshi.put(identifier, tiem);

        tiem.setText(title);
        linearLayout.addView(tiem, params);
        tiem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncServiceResult result = new AsyncServiceResult();
                result.setCallbackID(callBackID);
                result.setContext(context);
                result.setWebView(webView);
                result.setData(callBackID);
                result.execute(false);
            }
        });
    }

    /**
     * An unknown identifier changes nothing. A known one gets its text replaced whether it was
     * added as text or as an icon.
     */
    public void changeTextToolbar(String identifier, String title) {
        if (biaoshi.get(identifier) != null) {
            Log.i("jerryTest", "changeTextToolbar: 11" + biaoshi.get(identifier));
            biaoshi.get(identifier).setText(title);
        }
        Log.i("jerryTest", "changeTextToolbar: " + biaoshi.get(identifier));
    }

    /**
     * 覆盖父类的方法,添加view
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root element's layout_ attributes;
        // setContentView(View) then gives the view MATCH_PARENT in both directions.
        View inflate = View.inflate(this, layoutResID, null);
        setContentView(inflate);
    }

    @Override
    public void setContentView(View view) {
        //设置中间的内容
        // 用户传进来的将会动态添加到这个布局当中
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Content is appended, not replaced: calling setContentView twice stacks both views inside
        // llTitleContent.
        llTitleContent.addView(view, params);
    }

    /**
     * 设置图标按钮的字
     *
     * @param button
     * @param text
     */
    public void setTextViewButtonText(TextView button, String text) {
        // text must be bare hex digits of a code point: "e919" becomes "&#xe919", which renders
        // the single glyph U+E919 in the button's typeface.
        button.setText(Html.fromHtml("&#x" + text));
    }


    /**
     * Switches the left button to font-cop, shows glyph U+E919 and makes a tap call close().
     */
    public void setLeftTextBtnClose() {

        //获取自定义的ttf库
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font-cop.ttf");

        tvLeftButton.setTypeface(typeface);
        tvLeftButton.setVisibility(View.VISIBLE);

        Log.i("teamTest", "setLeftTextBtnClose: e919");
        setTextViewButtonText(tvLeftButton, "e919");
        tvLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * buttonType must not be null, because equals is called on it. The button is made visible
     * before the branches, so "none" hides it again, and an unrecognized type leaves it visible
     * with its previous text and listener.
     */
    public void showBackButton(String buttonType) {
        //设下自定义字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font-cop.ttf");
        tvBackButton.setTypeface(typeface);
        tvBackButton.setVisibility(View.VISIBLE);
        if (buttonType.equals("back")) {
            setTextViewButtonText(tvBackButton, "e925");
            tvBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        } else if (buttonType.equals("home")) {
            setTextViewButtonText(tvBackButton, "e932");
            tvBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home tap does something only when the public field webViewContext holds
                    // a WebviewInfoActivity; in that case it opens MainTabActivity with "home" set
                    // to false and closes this screen. Otherwise the tap does nothing.
                    if (webViewContext instanceof WebviewInfoActivity) {
                        Intent intent = new Intent(webViewContext, MainTabActivity.class);
                        intent.putExtra("home", false);
                        startActivity(intent);
                        close();
                    }

                }
            });
        } else if (buttonType.equals("none")) {
            tvBackButton.setVisibility(View.GONE);
        }

    }

    /**
     * Draws glyph U+F060 without setting a typeface, so it uses whatever font the back button has:
     * fontawesome from initAwesomeFont, or font-cop if showBackButton ran before.
     */
    public void showBackButtonOther(final Context context) {
        setTextViewButtonText(tvBackButton, "f060");
        tvBackButton.setVisibility(View.VISIBLE);
        tvBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is forwarded as a back press only when the given context is a
                // ViewLocalDataActivity; for any other context it does nothing.
                if (context instanceof ViewLocalDataActivity) {
                    ((ViewLocalDataActivity) context).onBackPressed();
                }
            }
        });
    }

    public TextView getTvBackButton() {
        return tvBackButton;
    }

    public TextView getTvLeftButton() {
        return tvLeftButton;
    }

    /**
     * Callback type that setTouchBackData stores in the public field getTouchBackListener.
     */
    public interface getTouchBackListener {
        void touchBack(boolean back);
    }

    public getTouchBackListener getTouchBackListener;

    public void setTitleText(String title) {
        tvTitleText.setText(title);
    }

    public void disappearLeftButton() {
        tvLeftButton.setVisibility(View.GONE);
        tvBackButton.setVisibility(View.GONE);
    }


    /**
     * Reads the JSON icon map of the named font. The lines of the asset are joined without
     * separators, and a read error returns whatever was read so far, possibly an empty string.
     */
    public String getToolBarCode(String font) {
        StringBuilder data = new StringBuilder();
        // Font names are matched ignoring case, so "FontAwesome" reads font-awesome.json.
        // setRightText still builds the .ttf asset name from the exact string it was given.
        if (font.equalsIgnoreCase("font-cop")) {
            AssetManager assetManager = getAssets();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("font-cop.json")))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On a read error this still returns; an empty result makes new JSONObject("") throw a
            // JSONException in setRightText, which is caught, code stays null and no button is
            // added.
            return data.toString();
        } else if (font.equalsIgnoreCase("fontawesome")) {
            AssetManager assetManager = getAssets();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("font-awesome.json")))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data.toString();
        }
        Log.i("jerryTest", "getToolBarCode: +返回的不是两个字库");
        return null;
    }

    public void setIsLoginView(boolean loginView) {
        isLoginView = loginView;
    }

    public void setTouchBackData(getTouchBackListener data) {
        this.getTouchBackListener = data;
    }
}
