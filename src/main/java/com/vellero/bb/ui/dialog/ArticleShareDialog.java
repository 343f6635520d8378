/*
 * Full-screen share menu for articles, with the same four share actions as the other menus but no
 * owner-only items. Any tap dismisses it and then forwards the share choice to the delegate, if
 * one is set.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.vellero.bb.R;

/**
 * "文章分享"的右上角菜单{@link Dialog}
 */
public class ArticleShareDialog extends BaseDialog {
    private ArticleDialogMenuDelegate mDelegate;

    public ArticleShareDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_artcle_menu);
        // Filling the screen lets the transparent view catch taps outside the menu. Those taps and
        // the cancel text fall to the default case and only dismiss.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getViewById(R.id.v_transparent).setOnClickListener(this);
        getViewById(R.id.tv_share_wxhy).setOnClickListener(this);
        getViewById(R.id.tv_share_pyq).setOnClickListener(this);
        getViewById(R.id.tv_share_qqhy).setOnClickListener(this);
        getViewById(R.id.tv_share_sms).setOnClickListener(this);
        getViewById(R.id.tv_article_menu_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();

        if (mDelegate != null) {
            switch (v.getId()) {
                case R.id.tv_share_wxhy:
                    mDelegate.shareWxhy();
                    break;
                case R.id.tv_share_pyq:
                    mDelegate.sharePyq();
                    break;
                case R.id.tv_share_qqhy:
                    mDelegate.shareQqhy();
                    break;
                case R.id.tv_share_sms:
                    mDelegate.shareSms();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        // Shows the dialog with no extra setup, unlike the other menus' show(boolean).
        super.show();
    }

    public void setDelegate(ArticleDialogMenuDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Declares no methods of its own, so implementers supply only the ShareDelegate share
     * callbacks.
     */
    public interface ArticleDialogMenuDelegate extends ShareDelegate {

    }
}
