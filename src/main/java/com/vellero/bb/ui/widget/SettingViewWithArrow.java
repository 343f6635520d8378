/*
 * Builds a settings row from its own layout, with an icon, a title and a bottom line, and fills it
 * from XML attributes. The base class is asked for the layout id, the view lookups and the
 * styleable array. initAttr then writes each attribute into the views that initView found, so it
 * needs initView to have run first.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellero.bb.R;

public class SettingViewWithArrow extends BaseCustomCompositeView {
    private ImageView mIconIv;
    private TextView mTitleTv;
    private View mLine;

    public SettingViewWithArrow(Context context) {
        super(context);
    }

    public SettingViewWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingViewWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_setting_with_arrow;
    }

    @Override
    protected void initView() {
        mIconIv = getViewById(R.id.iv_setting_with_arrow_icon);
        mTitleTv = getViewById(R.id.tv_setting_with_arrow_title);
        mLine = getViewById(R.id.v_setting_with_arrow_line);
    }

    @Override
    protected int[] getAttrs() {
        return R.styleable.SettingViewWithArrow;
    }

    @Override
    protected void initAttr(int attr, TypedArray typedArray) {
        // Any other attribute index falls through without effect.
        switch (attr) {
            case R.styleable.SettingViewWithArrow_svwa_title:
                mTitleTv.setText(typedArray.getText(attr));
                break;
            case R.styleable.SettingViewWithArrow_svwa_icon:
                mIconIv.setImageDrawable(typedArray.getDrawable(attr));
                break;
            case R.styleable.SettingViewWithArrow_svwa_hasLine:
                // The layout shows the line; false hides it.
                boolean hasLine = typedArray.getBoolean(attr, false);
                if (!hasLine) {
                    // INVISIBLE rather than GONE keeps the line's space in the layout while hiding
                    // it.
                    mLine.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
