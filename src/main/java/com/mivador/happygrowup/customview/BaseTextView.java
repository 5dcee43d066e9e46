/*
 * TextView that zeroes its alpha and starts a fade through AnimationUtils whenever text is set
 * through its String methods.
 */
package com.mivador.happygrowup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivador.happygrowup.utils.AnimationUtils;

public class BaseTextView extends TextView {
    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads rather than overrides the CharSequence setter, so only calls with a String
     * argument get the fade; the short variant passes 100 instead of 300 as the duration argument.
     */
    public void setText(String s) {
        setAlpha(0f);
        AnimationUtils.setAlphaAnimation(this,0f,1f,300);
        super.setText(s);
    }

    public void setTextShort(String s){
        setAlpha(0f);
        AnimationUtils.setAlphaAnimation(this,0f,1f,100);
        super.setText(s);
    }
}
