/*
 * Builds, shows and returns dialogs: a progress dialog whose animation is tied to its lifetime,
 * tip dialogs in three button layouts that share one setup path, and an image notice dialog that
 * takes its notice id from the SDK's init result.
 */
package cn.dalvotor.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.ui.TipsDialog;

/**
 * 对话框工具: 加载框、提示框和公告图片框, 每个方法都显示对话框后再返回
 */
public class DialogHelper {

    /**
     * 显示加载框
     *
     * @param cancelable 是否可以按返回键取消
     */
    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        final MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Stopping the animation in the dismiss listener covers every way the dialog closes,
        // including a back-key cancel when cancelable is true.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog.stopAnimation();
            }
        });
        // show() comes before startAnimation(), and the caller receives the already visible dialog
        // so it can dismiss it later.
        dialog.show();
        dialog.startAnimation();
        return dialog;
    }

    /**
     * 有确认和取消按钮, 没有关闭按钮
     */
    public static TipsDialog showTipsOnlyNoClose(Context context, String title, String content, String actionText, String cancelText) {
        return showTips(new TipsDialog(context, false, true), title, content, actionText, cancelText);
    }

    /**
     * 有确认和关闭按钮, 没有取消按钮
     */
    public static TipsDialog showTipsOnlyNoCancel(Context context, String title, String content, String actionText) {
        return showTips(new TipsDialog(context, true, false), title, content, actionText, null);
    }

    /**
     * 只有确认按钮
     */
    public static TipsDialog showTipsNoCloseAndNoCancel(Context context, String title, String content, String actionText) {
        return showTips(new TipsDialog(context, false, false), title, content, actionText, null);
    }

    /**
     * Shared by the three public variants; a null cancelText is passed through unchanged for
     * layouts without a cancel button.
     */
    private static TipsDialog showTips(TipsDialog dialog, String title, String content, String actionText, String cancelText) {
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(actionText);
        dialog.setCancelText(cancelText);
        dialog.show();
        return dialog;
    }

    /**
     * 图片公告, 点击图片打开公告链接
     */
    public static void showNoticeAdDialog(Activity activity, String imageUrl, String url, String title) {
        // noticeId stays null when init has produced no result or the result carries no notice;
        // title is only written to the debug log.
        String noticeId = null;
        if (DalvotorService.initResult != null && DalvotorService.initResult.getInitNotice() != null) {
            noticeId = DalvotorService.initResult.getInitNotice().getId();
        }
        Logger.d("notice ad: " + title + " " + url);
        NoticeAdDialog dialog = new NoticeAdDialog(activity, imageUrl, noticeId, url);
        dialog.show();
    }
}
