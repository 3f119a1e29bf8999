/*
 * Builds a titleless notice dialog showing an image fetched by URL through ApiClient. The close
 * icon only dismisses. Tapping the image dismisses, sends a notice log, then opens the notice link
 * either through the system or in WebviewPageActivity.
 */
package cn.dalvotor.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.api.ApiClient;

class NoticeAdDialog extends Dialog {

    public NoticeAdDialog(final Context context, String imgUrl, final String id, final String url) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vLayout = LayoutInflater.from(context).inflate(
                ResIdManger.getResId(context, "layout", "dalvotor_notice_ad"), null);
        ImageView closeImg = (ImageView) vLayout.findViewById(ResIdManger.getResId(context, "id", "dalvotor_notice_ad_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses only while visible, so a tap on a dialog that is no longer showing
                // does nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        final ImageView loadImg = (ImageView) vLayout.findViewById(ResIdManger.getResId(context, "id", "dalvotor_notice_ad_img"));
        loadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                // The link comes from DalvotorService.initResult, not from the id and url arguments,
                // which are unused; initResult must be set before any tap.
                ApiClient.getInstance(context).sendNoticeLog(1, DalvotorService.initResult.getInitNotice().getId(), 0);
                // With URL type "1" the link goes to the system as an ACTION_VIEW intent. Any
                // other type, including null, opens the in-app web view with the URL and flag 1 as
                // extras.
                if("1".equals(DalvotorService.initResult.getInitNotice().getUrlType())){
                    Uri uri = Uri.parse(DalvotorService.initResult.getInitNotice().getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                        Intent intent = new Intent(context, WebviewPageActivity.class);
                        intent.putExtra("webview_url", DalvotorService.initResult.getInitNotice().getUrl());
                        intent.putExtra("flag",1);
                        context.startActivity(intent);
                }
            }
        });
        // Exceptions from starting the image load are only printed, so the dialog still gets its
        // content.
        try {
            ApiClient.getInstance(context).getNetBitmap(imgUrl, loadImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(vLayout);
    }
}
