package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = new PanelAnimationListener(this); 
    
    public SlidingPanel(Context context, AttributeSet atts) {
        super(context, atts);
        TypedArray a = context.obtainStyledAttributes(atts, StyleableAttrs.SlidingPanel, 0,0);
        animationDuration = a.getInt(0, 300); 
        a.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade); 

        String m = "SlidingPanel construct isOpen: " + isOpen;
    }
}
