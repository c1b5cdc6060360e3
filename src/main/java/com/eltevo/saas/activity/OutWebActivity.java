/*
 * Shows an outside web page under a title bar with a font-icon back button. onCreate inflates the
 * layout, then initView builds the web view in code and adds it to the content container, then
 * dealIntent reads the "title" and "url" extras from the launching intent. dealIntent must run
 * after initView, because it uses the web view that initView creates. onDestroy releases that web
 * view.
 */
package com.eltevo.saas.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevo.saas.R;
import com.eltevo.saas.utiletool.ImmersiveTitleBarUtils;
import com.eltevo.saas.view.SaasWebView;
import com.tencent.smtt.sdk.WebSettings;

public class OutWebActivity extends Activity{
	/**
	 * Intent extra keys that callers use to pass the page title and the address to load.
	 */
	public final static String WEB_TITLE= "title";
	public final static String WEB_URL = "url";
	private TextView tvLeft;
	private TextView tvTitle;
	private LinearLayout llContent;
	private SaasWebView wv;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_web);

		initView();
		dealIntent();
	}

	/**
	 * 初始化view
	 */
	private void initView(){
		tvLeft = (TextView) findViewById(R.id.out_web_left);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"font-cop.ttf");
		tvLeft.setTypeface(typeFace);
		// The glyph is drawn by the asset font set just above, so the typeface must be applied
		// first for this entity to show as an icon.
		tvLeft.setText(Html.fromHtml("&#xe925"));
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.out_web_title);
		llContent = (LinearLayout) findViewById(R.id.out_web_content);
		wv = new SaasWebView(this);
		// The web view fills the container, which starts empty and holds only this view.
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		llContent.addView(wv);
		ImmersiveTitleBarUtils.setColor(this,"#3492e9");
	}

	/**
	 * 处理传过来的值
	 */
	private void dealIntent(){
		tvTitle.setText(getIntent().getStringExtra(WEB_TITLE));
		WebSettings settings = wv.getSettings();
		// LOAD_DEFAULT lets the web view use its normal cache rules for the loaded page.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		wv.loadUrl(getIntent().getStringExtra(WEB_URL));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view was added to the layout in code, so it is destroyed here along with the
		// screen.
		wv.destroy();
	}
}
