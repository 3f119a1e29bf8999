/*
 * An empty dialog shell that uses the dalvotor_gift_dialog style and sets no content.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;

public class DatePickerDialog extends Dialog{
    public DatePickerDialog(Context context) {
        super(context, context.getResources().getIdentifier("dalvotor_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    private void init(Context context) {

    }


}
