/*
 * Lists up to four saved accounts for a login picker, with the first row marked as the frequent
 * login. Each row has a clear icon. Tapping it deletes that account from the properties file in
 * the app's files directory, removes it from the shared list and refreshes the rows, so the next
 * bind shows the account that moved up.
 */
package cn.dalvotor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalvotor.sdk.entry.UserInfo;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.UserFileUtil;

import java.io.File;
import java.util.List;

public class SelectItemAdapter extends BaseAdapter {
    private Context context = null;
    private List<UserInfo> list;

    public SelectItemAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * A null list shows no rows and longer lists are capped at four: six saved users give 4 rows,
     * and three give 3.
     */
    public int getCount() {
        if (list == null)
            return 0;
        if (list.size() > 4) {
            return 4;
        }
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final UserInfo userInfo = list.get(position);
        final ViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResIdManger.getResId(this.context, "layout", "dalvotor_login_select_item"), null);
            vh = new ViewHolder();
            vh.clearAccount = (ImageView) view.findViewById(ResIdManger.getResId(this.context, "id", "dalvotor_login_select_account_clear"));
            vh.username = (TextView) view.findViewById(ResIdManger.getResId(this.context, "id", "dalvotor_login_select_account_username"));
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Only position 0 gets the suffix, so after a removal the account that moves to the top
        // takes the label.
        if (position == 0) {
            vh.username.setText(userInfo.getUserName() + " (经常登录)");
        } else {
            vh.username.setText(userInfo.getUserName());
        }
        vh.clearAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position captured at bind time picks the account to delete, both from the
                // properties file and from the list below.
                UserFileUtil.getInstance(context.getFilesDir() + File.separator + "dalvotor_user_info.properties")
                        .deleteUser(list.get(position), context);
                // Removing shifts the later entries down by one, and notifyDataSetChanged rebinds
                // the rows so their listeners capture the new positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }


    class ViewHolder {
        ImageView clearAccount;
        TextView username;
    }
}
