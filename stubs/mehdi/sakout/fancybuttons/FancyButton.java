// Stand-in for the fancybuttons library (mehdi.sakout.fancybuttons, not served): a button that is a
// LinearLayout holding one centred TextView, with the members this project calls.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class FancyButton extends LinearLayout {

    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only the LinearLayout here, whereas the library's button reads its
     * text, colours and icons from its own attributes.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCustomTextFont(int fontId) {
        Typeface typeface = ResourcesCompat.getFont(getContext(), fontId);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public TextView getTextViewObject() {
        return textView;
    }
}
