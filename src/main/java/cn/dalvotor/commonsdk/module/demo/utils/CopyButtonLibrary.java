/*
 * Copies the bound TextView's text to the system clipboard and shows a toast; the text is read at
 * each copy call, not when the object is built.
 */
package cn.dalvotor.commonsdk.module.demo.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import cn.dalvotor.commonsdk.util.ToastUtil;

/**
 * 点击复制：把 TextView 的文字复制到剪贴板
 */
public class CopyButtonLibrary {
    private Context mContext;
    private TextView mTextView;

    public CopyButtonLibrary(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    public void copy() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service it returns silently, with no toast.
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("dalvotor_common", mTextView.getText()));
        ToastUtil.toastInfo(mContext, "已复制到剪贴板");
    }
}
