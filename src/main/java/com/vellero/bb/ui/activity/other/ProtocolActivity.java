/*
 * Screen that only shows its layout. The title bar's left button and the back key both call
 * backward, which finishes with the backward animation. onResume and onPause report the screen to
 * the analytics agent.
 */
package com.vellero.bb.ui.activity.other;

import android.os.Bundle;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.vellero.bb.R;
import com.vellero.bb.ui.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protocol);
        mTitlebar = getViewById(R.id.titlebar);
    }

    @Override
    protected void setListener() {
        mTitlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Overridden so that the backward animation plays instead of the default one.
        backward();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
