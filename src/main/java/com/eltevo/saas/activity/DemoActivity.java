/*
 * Test screen whose only button finishes the activity, returning a fixed text in the "voiceResult"
 * extra with result code WebActivity.VOICE_RESULT.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltevo.saas.R;

public class DemoActivity extends BaseActivity {


    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        button = (Button) findViewById(R.id.activity_demo_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogic();
            }
        });
    }

    private void doLogic() {
        // 返回一段测试文字给调用页面
        Intent intent = new Intent();
        intent.putExtra("voiceResult", "这是测试demo传的一段文字");
        // The caller matches on WebActivity.VOICE_RESULT and reads "voiceResult", so this code and
        // key must stay in step with WebActivity.
        setResult(WebActivity.VOICE_RESULT, intent);
        finish();
    }
}
