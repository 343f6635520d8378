/*
 * Base class for compound views built on RelativeLayout. Each constructor chains to the
 * three-argument one. That constructor inflates getLayoutId() into this view, lets the subclass
 * find its children in initView, and only then reads the XML attributes listed by getAttrs(),
 * passing each one that was set to initAttr. These abstract methods run from the superclass
 * constructor, so subclass fields with initializers are not yet assigned when they are called.
 */
package com.vellero.bb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 自定义组合控件基类:填充{@link #getLayoutId()}的布局,再按{@link #getAttrs()}读取xml中设置的属性
 */
public abstract class BaseCustomCompositeView extends RelativeLayout {

    public BaseCustomCompositeView(Context context) {
        this(context, null);
    }

    public BaseCustomCompositeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomCompositeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout's root is merged into this RelativeLayout.
        View.inflate(context, getLayoutId(), this);
        initView();
        // Attributes come after initView so that initAttr can apply values to children that are
        // already found.
        initAttrs(context, attrs);
    }

    /**
     * 只对xml中设置了的属性回调initAttr
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, getAttrs());
        // getIndexCount counts only the attributes that were set, so unset ones get no callback
        // and keep whatever initView left. getIndex gives each one's position in the getAttrs()
        // array.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            initAttr(typedArray.getIndex(i), typedArray);
        }
        // The TypedArray is recycled once every set attribute has been handled, so it must not be
        // kept past this loop.
        typedArray.recycle();
    }

    /**
     * 查找View
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(int id) {
        return (VT) findViewById(id);
    }

    /**
     * 布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 查找控件,在读取属性之前调用
     */
    protected abstract void initView();

    /**
     * 自定义属性数组,如R.styleable.XXX
     */
    protected abstract int[] getAttrs();

    /**
     * 处理一个设置了的属性
     *
     * @param attr       属性在{@link #getAttrs()}中的索引
     * @param typedArray 属性值
     */
    protected abstract void initAttr(int attr, TypedArray typedArray);
}
