/*
 * A bottom tab that inflates the tab_button layout into itself and shows an icon and a caption.
 * The caption comes from the tabText attribute or from setText. Selecting the tab loads the
 * selected image URL into the icon with Glide and switches the text to the hover colour;
 * deselecting loads the default image URL and uses gray text. setDefaultImgUrl loads its image
 * right away, while setSelectImgUrl only stores its URL, so that image appears on the next
 * setSelect(true).
 */
package com.eltevo.saas.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevo.saas.R;
import com.bumptech.glide.Glide;

/**
 * Bottom button
 */

public class TabButton extends LinearLayout {
    private ImageView ivIco;
    private TextView tvText;
    private  int icoID;
    private  int icoSelectID;
    private String linkUrl;
    private String defaultImgUrl;
    private String selectImgUrl;

    private boolean isSelected;
    //UNSELECT
    private int textColor=getResources().getColor(android.R.color.darker_gray);
    //SELECT
    private int textSelectColor=getResources().getColor(R.color.tab_button_hover);

    public TabButton(Context context) {
        super(context);
        init(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        //读取当前按钮的图标和标题
        TypedArray typedArray= context.obtainStyledAttributes(attrs, R.styleable.TabButton);
        // A missing icon falls back to ic_launcher.
        icoID= typedArray.getResourceId(R.styleable.TabButton_tabIcon,R.drawable.ic_launcher);
        icoSelectID=typedArray.getResourceId(R.styleable.TabButton_tabTouchIcon,R.drawable.ic_launcher);
        String text= typedArray.getString(R.styleable.TabButton_tabText);
        typedArray.recycle();
        tvText.setText(text);

    }
    private void init(Context context){
        // Passing this as the root attaches the inflated views directly as children of this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.tab_button,this);
        ivIco= (ImageView) findViewById(R.id.tab_button_iv_ico);
        tvText= (TextView) findViewById(R.id.tab_button_tv_text);

    }
    //为当前按钮赋选中选项
    public void setSelect(boolean select){
        // The isSelected flag that getIsSelect reports is updated along with the icon and colour.
        if(select){
            Glide.with(this.getContext()).load(selectImgUrl).into(ivIco);
            tvText.setTextColor(textSelectColor);
            isSelected=true;
        }else{
            Glide.with(this.getContext()).load(defaultImgUrl).into(ivIco);
            tvText.setTextColor(textColor);
            isSelected=false;
        }
    }
    public boolean getIsSelect(){
        return isSelected;
    }
    public void setText(String text){
        tvText.setText(text);
    }
    public void setLinkUrl(String linkUrl){
        this.linkUrl=linkUrl;
    }
    public String getLinkUrl(){
        return this.linkUrl;
    }
    public void setDefaultImgUrl(String url){
        this.defaultImgUrl=url;
        Glide.with(this.getContext()).load(defaultImgUrl).into(ivIco);

    }
    public void setSelectImgUrl(String url){
        this.selectImgUrl=url;
    }
}
