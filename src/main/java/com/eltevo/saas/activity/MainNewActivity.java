/*
 * Shows a home screen of tiles and rows that each open a web page in WebviewInfoActivity, plus a
 * scan tile that hands control to the native scanner helper. onCreate sets the layout and title
 * bar, records whether fingerprint unlock is available, then initView looks up every view and
 * listener() attaches the handlers. Relative page paths are joined to baseUrl by getUrl before
 * getIntentUrl launches the page, while getFullIntentUrl passes an absolute address unchanged.
 * There are two click paths: ClickImageView and ClickImageView1 tiles use their own
 * setClickListener callbacks, and plain rows go through onClick(View) and its id switch.
 */
package com.eltevo.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.eltevo.saas.R;
import com.eltevo.saas.component.JsExecNativeFunction;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.fingerLock.FingerprintIdentify;
import com.eltevo.saas.fingerLock.base.BaseFingerprint;
import com.eltevo.saas.storage.SaasStorage;
import com.eltevo.saas.utiletool.ImmersiveTitleBar;
import com.eltevo.saas.view.ClickImageView;
import com.eltevo.saas.view.ClickImageView1;
import com.eltevo.saas.view.SpecailView;

public class MainNewActivity extends WebActivity implements View.OnClickListener {

    /**
     * Taken from the shared AppContext singleton when the activity is constructed, so storage is
     * available before onCreate runs.
     */
    private AppContext app = AppContext.getInstance();
    private SaasStorage saasStorage = app.getStorage();
    private Context context;
    private SpecailView layout;
    private ClickImageView saoyisao;
    private SharedPreferences notificationSP;
    private ClickImageView1 ivszqgt, ivdj, ivqtzyz, ivldbwy, ivsqdb, ivshzz, ivzzzz;
    private ClickImageView ivxunj, ivgrzx, ivoa, ivexposure;

    private boolean isPushStartUp = false;
    private LinearLayout llsaoyisao, llxunjian, llOa, lliv_grzx, llexposure, llbmzl, llylfw, llLjyjt, llyqfk;
    private LinearLayout llsldt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruijin_new_main);
        context = this;
        // Colours the status bar for this screen, and the title bar inherited from WebActivity is
        // then hidden, so no web title row shows here.
        ImmersiveTitleBar.setTranslucentNeedColor(this, "#dbbc85");
        rlTitleBar.setVisibility(View.GONE);
        // Only stores a flag in storage, so it needs none of the views built afterwards.
        checkCanUseFingerLock();
        initView();
        addPlugins();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNetChanges(int num) {
    }

    private void initView() {
        llbmzl = (LinearLayout) findViewById(R.id.bmzl);
        llylfw = (LinearLayout) findViewById(R.id.ylfw);
        llLjyjt = (LinearLayout) findViewById(R.id.ljyjt);
        saoyisao = (ClickImageView) findViewById(R.id.saoyisao);
        ivexposure = (ClickImageView) findViewById(R.id.exposure);
        layout = (SpecailView) findViewById(R.id.specail_view);
        ivszqgt = (ClickImageView1) findViewById(R.id.iv_szqgt);
        ivdj = (ClickImageView1) findViewById(R.id.iv_dj);
        ivqtzyz = (ClickImageView1) findViewById(R.id.iv_qtzyz);
        ivldbwy = (ClickImageView1) findViewById(R.id.iv_ldbwy);
        ivsqdb = (ClickImageView1) findViewById(R.id.iv_sqdb);
        ivshzz = (ClickImageView1) findViewById(R.id.iv_shzz);
        ivzzzz = (ClickImageView1) findViewById(R.id.iv_zzzz);
        ivgrzx = (ClickImageView) findViewById(R.id.iv_grzx);
        ivoa = (ClickImageView) findViewById(R.id.iv_oa);
        ivxunj = (ClickImageView) findViewById(R.id.xunjian);

        llsaoyisao = (LinearLayout) findViewById(R.id.llsaoyisao);
        llexposure = (LinearLayout) findViewById(R.id.llexposure);
        llxunjian = (LinearLayout) findViewById(R.id.llxunjian);
        llOa = (LinearLayout) findViewById(R.id.llOa);
        lliv_grzx = (LinearLayout) findViewById(R.id.lliv_grzx);
        llyqfk = (LinearLayout) findViewById(R.id.yqfk);

        // Handlers are attached only after every view above is looked up, because listener() calls
        // a method on each field and would throw on one that was not found.
        listener();

    }

    private void listener() {
        // These views dispatch through onClick(View), which has cases only for bmzl, ylfw and
        // ljyjt, so the other ids registered here do nothing through this path.
        llbmzl.setOnClickListener(this);
        llylfw.setOnClickListener(this);
        llLjyjt.setOnClickListener(this);
        ivoa.setOnClickListener(this);
        ivgrzx.setOnClickListener(this);
        llyqfk.setOnClickListener(this);

        // Each tile callback passes a path relative to baseUrl, and getIntentUrl adds the prefix.
        ivszqgt.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/bst/bst_list.html");
            }
        });
        ivdj.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/djdq/djdq_list.html");
            }
        });

        ivqtzyz.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/theme/theme_list.html");
            }
        });

        ivldbwy.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/djdq/LiangDaiBiaoYiWeiYuan/ldbywy_activity_list.html");
            }
        });

        ivsqdb.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/szrj/sqwyh/sqwyh_list.html");
            }
        });

        ivshzz.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/szrj/shzzgz/shzz/shzz_org_list.html");
            }
        });

        ivzzzz.setClickListener(new ClickImageView1.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/szrj/zzxm/zzxm_org_list.html");
            }
        });

        ivxunj.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/xjrw/xjrw_typelist.html");
            }
        });

        // This id also has the activity as its View listener above, and onClick(View) ignores it,
        // so this callback is what opens its page.
        ivgrzx.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("core/user/user_center.html");
            }
        });

        ivoa.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/oa/main.html");
            }
        });

        saoyisao.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                // The scan helper takes a WebActivity, and context holds this activity, which is
                // one, so the cast holds.
                JsExecNativeFunction.getZxingDate((WebActivity) context);
            }
        });

        ivexposure.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                getIntentUrl("pages/bgpt/bgpt_list.html");
            }
        });

        // Replaces the activity listener set on llyqfk above, because a View keeps only its last
        // OnClickListener. This row opens an absolute address, so it uses getFullIntentUrl instead
        // of adding the baseUrl prefix.
        llyqfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFullIntentUrl("http://district.example/app/pages/epidemicSituation/wechat/index.html");
            }
        });

    }


    /**
     * Stores the prefixed address under the INTENT_KEY_URL extra and starts WebviewInfoActivity
     * with FLAG_ACTIVITY_NEW_TASK, the same way as every launch in this class.
     */
    private void getIntentUrl(String url) {
        Intent StartActivity = new Intent(MainNewActivity.this, WebviewInfoActivity.class);
        StartActivity.putExtra("INTENT_KEY_URL", getUrl(url));
        StartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(StartActivity);
    }

    /**
     * Makes the same launch as getIntentUrl, but uses the address exactly as given, with no
     * baseUrl prefix.
     */
    private void getFullIntentUrl(String full) {
        Intent StartActivity = new Intent(MainNewActivity.this, WebviewInfoActivity.class);
        StartActivity.putExtra("INTENT_KEY_URL", full);
        StartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(StartActivity);
    }

    /**
     * Joins the two strings with no separator: baseUrl "B/" and "pages/oa/main.html" give
     * "B/pages/oa/main.html", so the slash between them must come from baseUrl.
     */
    private String getUrl(String url) {
        return baseUrl + url;
    }

    @Override
    public void onClick(View v) {
        // Handles only views that registered this activity as their listener, and any id without a
        // case falls through so nothing happens.
        switch (v.getId()) {

            case R.id.bmzl:

                getIntentUrl("pages/bmfw/bmfw_list.html");
                break;
            case R.id.ylfw:

                getIntentUrl("pages/ylfw/ylfw_list.html");
                break;

            case R.id.ljyjt:

                getIntentUrl("pages/garbage/garbage_typelist.html");
                break;

        }
    }

    private void checkCanUseFingerLock() {
        // Exceptions raised while the fingerprint hardware is probed are only logged here, not
        // rethrown.
        FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(app, new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                Log.i("devTest", "onCatchException: " + exception.getLocalizedMessage());
                //这里可以获取到获取指纹或者硬件设备中抛出的异常
            }
        });

        boolean canUse = fingerprintIdentify.isFingerprintEnable();

        // Only ever writes true, so when fingerprint is unavailable, whatever storage already held
        // is left unchanged.
        if (canUse) {
            saasStorage.setCanUseFingerLock(true);
        }
    }

    private void addPlugins() {

    }

}
