/*
 * Shows the single-picture page layout, swapping the parent's coloured status bar for a
 * translucent one.
 */
package com.eltevo.saas.activity;

import android.os.Bundle;

import com.eltevo.saas.R;
import com.eltevo.saas.utiletool.ImmersiveTitleBarUtils;

public class ShowPicNoTitleAvtivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_item);
	}

	/**
	 * The colour argument is ignored here.
	 */
	@Override
	protected void setStatusBar(String color) {
		ImmersiveTitleBarUtils.setTranslucent(this);
	}

}
