/*
 * Shows the text from the launching intent's "title" extra in one text view. findView must run
 * first so the view exists when the text is set.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eltevo.saas.R;

public class ShowTitleTextActivity extends BaseActivity{
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_title);

		findView();
		Intent intent = getIntent();
		String content = intent.getStringExtra("title");
		textView.setText(content);
	}

	private void findView() {
		textView = (TextView) findViewById(R.id.show_title_text_tv);
		
	}
}
