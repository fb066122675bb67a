package bips.Best.VideoPlayer.HDVideoPlayer.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import bips.Best.VideoPlayer.HDVideoPlayer.R;

/**
 * Every constructor goes through applyCustomFont, so the font attribute works whether the view is
 * inflated or built in code.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    // Constructor that is called when
    // inflating a view from XML

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    // Constructor that is called when
    // view is created from code.
    public CustomTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    // Loads the typeface from the asset path given in the fontPath attribute.
    private void applyCustomFont(AttributeSet attrs) {
        // Without attributes, the default typeface is kept.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);

            String fontPath = typedArray.getString(R.styleable.CustomTextView_fontPath);
            if (fontPath != null) {
                // A new Typeface is loaded from assets for each view instance. A path that is not
                // in assets makes this throw.
                Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(customFont);
            }
            // The TypedArray goes back to a shared pool and must not be used after this.
            typedArray.recycle();
        }
    }
}
