package com.quararo.androidproperty.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Long description text. setText shows it folded to a few lines ending in "…"; a tap unfolds it
 * and the next tap folds it again.
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private static final int FOLD_LINES = 3;

    private boolean expanded;

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLD_LINES);
        setOnClickListener(this);
    }

    /**
     * Shows the text folded, also when a reused row had the previous text unfolded.
     */
    public void setText(String text) {
        expanded = false;
        setMaxLines(FOLD_LINES);
        super.setText(text);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLD_LINES);
    }
}
