/*
 * Looks up resource ids at run time by name and type with Resources.getIdentifier in the calling
 * context's package, and finds a view by such an id under a root view. getIdentifier returns 0
 * when nothing matches.
 */
package cn.dalvotor.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class GetResouesId {

	/**
	 *
	 * @param context
	 * @param element
	 *            资源名称
	 * @param type
	 *            资源类型
	 * @return
	 */
	public static int getId(Context context, String element,
			String type) {
		Resources resources = context.getResources();
		return resources.getIdentifier(element, type,
				context.getPackageName());
	}

	public static View getView(View rootView, Context context,
			String element, String type) {
		return rootView.findViewById(GetResouesId.getId(context, element,
				type));
	}
}
