package com.fd036.lidl.utils;

import android.content.Context;
import com.zenvaza.basecomm.util.ConvertUtils;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * LayoutId工具类
 * 
 */
public class ResourceUtil {
	/**
	 * 取得layout资源ID
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            layout文件名
	 * @return id
	 */
	public static int getLayoutId(Context context, String fileName) {
		// getIdentifier returns 0 when no resource of that name and type exists in this package;
		// the same holds for the lookups below.
		return context.getResources().getIdentifier(fileName, "layout",
				context.getPackageName());
	}

	/**
	 * 取得string字符串资源ID
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            string字符串文件名
	 * @return id
	 */
	public static int getStringId(Context context, String fileName) {
		return context.getResources().getIdentifier(fileName, "string",
				context.getPackageName());
	}

	/**
	 * 取得drawable ID
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            drawable文件名
	 * @return id
	 */
	public static int getDrawableId(Context context, String fileName) {
		return context.getResources().getIdentifier(fileName, "drawable",
				context.getPackageName());
	}

	/**
	 * 取得style类型ID
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            style文件名
	 * @return id
	 */
	public static int getStyleId(Context context, String fileName) {
		return context.getResources().getIdentifier(fileName, "style",
				context.getPackageName());
	}

	/**
	 * 取得各个控件ID(注意必须在xml已存在)
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            控件具体名称
	 * @return id
	 */
	public static int getId(Context context, String fileName) {
		return context.getResources().getIdentifier(fileName, "id",
				context.getPackageName());
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            color类型名称
	 * @return id
	 */
	public static int getColorId(Context context, String fileName) {
		return context.getResources().getIdentifier(fileName, "color",
				context.getPackageName());

	}

	/**
	 * 获得状态栏的高度 
	 * 
	 * @param context
	 *            上下文
	 * @return statusHeight
	 */
	public static int getStatusBarHeight(Context context) {

		int statusHeight = -1;
		try {
			// Reads the platform's internal status_bar_height entry by reflection; the field value
			// is a resource id, which is turned into pixels below.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz
					.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection failure, such as the class or field being absent, falls back to the
			// dip2px value for 26.
			statusHeight=ConvertUtils.dip2px(context,26);
		}
		return statusHeight;
	}
	
	   /**
     * 检测手机的Flyme系统
     * 结果通过系统的一些方法返回
     * 
     * @return 返回是否是flyme系统
     */
	public static boolean isFlyme(){
		
		 try {
             // Look up Build.hasSmartBar()
             final Method method = Build.class.getMethod("hasSmartBar");
             // getMethod throws rather than returning null when the method is missing, so this is
             // true exactly when Build has a public hasSmartBar method.
             return method != null;
     } catch (final Exception e) {
             return false;
     }
		 
	}
}
