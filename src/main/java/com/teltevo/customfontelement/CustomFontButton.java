/*
 * Button that takes its typeface from a font file in the assets "fonts" folder, named by the
 * customFont XML attribute. Only the constructors that receive attributes apply the font; the
 * context-only one keeps the default. If the file cannot be loaded, the exception is swallowed and
 * the default typeface stays.
 */
package com.teltevo.customfontelement;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomFontButton extends AppCompatButton
{

    public CustomFontButton(Context context){
        super(context);
    }

    public CustomFontButton(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomFontButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontButton);
        // Null when the attribute is absent; the path then becomes "fonts/null", the load fails
        // and the default font is kept.
        String fontName = typedArray.getString(R.styleable.CustomFontButton_customFont);

        setCustomFont(context, fontName);
        // Recycled once the value is read, because TypedArray instances are pooled and shared.
        typedArray.recycle();
    }

    private boolean setCustomFont(Context context, String fontName){
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(),"fonts/"+fontName);
        } catch (Exception e){
            return false;
        }
        setTypeface(typeface);
        return true;
    }

}
