package com.quararo.androidproperty.view.DialogCustom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.quararo.androidproperty.R;

/**
 * Confirm dialog: a message with a 取消 and a 确定 button. The caller sets the texts and both
 * buttons' listeners, and cancels the dialog from them.
 */
public class DialogSureCancel extends Dialog {

    private TextView tvContent;
    private TextView tvSure;
    private TextView tvCancel;

    public DialogSureCancel(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_sure_cancel);
        tvContent = findViewById(R.id.view_tv_content);
        tvSure = findViewById(R.id.view_tv_sure);
        tvCancel = findViewById(R.id.view_tv_cancel);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public TextView getTvSure() {
        return tvSure;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }
}
