/*
 * Fills click-tracking URLs with the values held in a ClickInfo. replaceMacros runs five chains of
 * String.replace over one URL, swapping each placeholder for a getter's string or a formatted
 * number. appendClickId runs replaceMacros over every URL of a list and rewrites the list in
 * place. For each URL it may also add a click_id query parameter.
 */
package com.smart.jjadsdk.click;

import android.text.TextUtils;

import com.smart.jjadsdk.log.AdLog;

import java.util.List;

/*
 * 宏替换帮助类:
 * 
 * 传入宏，并返回替换了宏的新url
 */
public class MacroReplaceHelper {
	
	
	/**
	 * 将各种宏替换成相应的值上报
	 * @param oldUrl  待上传的url
	 * @param clickInfo 点击的各种宏相关的值都在clickInfo中
	 * @return 返回替换后的url
	 */
	public static String replaceMacros(String oldUrl, ClickInfo clickInfo) {

		String newUrl = oldUrl;

		AdLog.debug("MacroReplaceHelper:", "oldUrl:" + oldUrl);
		// A null oldUrl, or a null String returned by any getter, makes String.replace throw
		// NullPointerException, which the empty catch swallows; a null oldUrl therefore comes back
		// as null.
		try {
			// on failure the original url is returned unchanged
			String replacedUrl = newUrl.replace("__DN_X__", clickInfo.getDownX()).replace("__DN_Y__", clickInfo.getDownY())
					.replace("__UP_X__", clickInfo.getUpX()).replace("__UP_Y__", clickInfo.getUpY()).replace("__DN_AX__", clickInfo.getDownAbsX())
					.replace("__DN_AY__", clickInfo.getDownAbsY()).replace("__UP_AX__", clickInfo.getUpAbsX()).replace("__UP_AY__", clickInfo.getUpAbsY())
					.replace("__WIDTH__", clickInfo.getWidth()).replace("__HEIGHT__", clickInfo.getHeight()).replace("__RQ_WIDTH__", clickInfo.getRequestWidth())
					.replace("__RQ_HEIGHT__", clickInfo.getRequestHeight()).replace("__TIMESTAMP__", clickInfo.getTimestamp())
					.replace("__TIME_SECOND__", clickInfo.getTimeSeconds()).replace("__CLICK_UP_TS__", clickInfo.getClickUpTs());

			// Lower-case names map the other way round: __down_x__ takes downAbsX and
			// __re_down_x__ takes the plain downX, and __width__/__height__ take the request
			// sizes.
			replacedUrl = replacedUrl.replace("__down_x__", clickInfo.getDownAbsX()).replace("__down_y__", clickInfo.getDownAbsY()).replace("__up_x__", clickInfo.getUpAbsX())
					.replace("__up_y__", clickInfo.getUpAbsY()).replace("__re_down_x__", clickInfo.getDownX())
					.replace("__re_down_y__", clickInfo.getDownY()).replace("__re_up_x__", clickInfo.getUpX()).replace("__re_up_y__", clickInfo.getUpY())
					.replace("__utc_ts__", clickInfo.getUtcTs()).replace("__utc_end_ts__", clickInfo.getClickUpTs())
					.replace("__width__", clickInfo.getRequestWidth()).replace("__height__", clickInfo.getRequestHeight());

			// __UP_X__, __UP_Y__, __WIDTH__, __HEIGHT__ and __TIMESTAMP__ were already replaced in
			// the first pass, so their mappings here find nothing and the first pass's values are
			// the ones that appear.
			replacedUrl = replacedUrl.replace("__CLICKID__", clickInfo.getClickId()).replace("__DOWN_X__", clickInfo.getDownAbsX()).replace("__DOWN_Y__", clickInfo.getDownAbsY())
					.replace("__UP_X__", clickInfo.getUpAbsX()).replace("__UP_Y__", clickInfo.getUpAbsY()).replace("__RE_DOWN_X__", clickInfo.getDownX())
					.replace("__RE_DOWN_Y__", clickInfo.getDownY()).replace("__RE_UP_X__", clickInfo.getUpX()).replace("__RE_UP_Y__", clickInfo.getUpY())
					.replace("__WIDTH__", clickInfo.getRequestWidth()).replace("__HEIGHT__", clickInfo.getRequestHeight()).replace("#CLICK_ID#", clickInfo.getClickId())
					.replace("__TIMESTAMP__", clickInfo.getTimestamp()).replace("__SECONDS__", clickInfo.getSeconds());
			
			// Float.toString gives, for example, "105.5" for 105.5f and "0.0" for a coordinate
			// never set.
			replacedUrl = replacedUrl.replace("__DOWN_X_F__", Float.toString(clickInfo.getFloatDownX())).replace("__DOWN_Y_F__", Float.toString(clickInfo.getFloatDownY()))
					.replace("__UP_X_F__", Float.toString(clickInfo.getFloatUpX())).replace("__UP_Y_F__", Float.toString(clickInfo.getFloatUpY()));
			
			replacedUrl = replacedUrl.replace("__LAT__", Double.toString(clickInfo.getLat())).replace("__LON__", Double.toString(clickInfo.getLon()));

			// Reached only when every pass has completed, so the URL is never returned half
			// replaced.
			newUrl = replacedUrl;
			AdLog.debug("MacroReplaceHelper:", "newUrl:" + newUrl);
		} catch (Exception e) {
		}
		return newUrl;
	}
	
	/**
	 * 拼接参数clickid到url中。
	 * @param click_id:点击Id
	 * @return 拼接好参数的url
	 */
	public static List<String> appendClickId(ClickInfo clickinfo, String click_id, List<String> clListUrl) {
		StringBuilder buff;
		String replacedUrl;
		// Each element is overwritten in place and the same list instance is returned; an empty
		// list comes back unchanged and a null list throws.
		int num = clListUrl.size();
		for (int i = 0; i < num; i++) {
			replacedUrl = replaceMacros(clListUrl.get(i), clickinfo);
			buff = new StringBuilder();
			buff.append(replacedUrl);
			// A null or empty click_id adds nothing. Otherwise a URL ending "?a=1" with click_id
			// "abc" ends "?a=1&click_id=abc"; the separator is always "&".
			if (!TextUtils.isEmpty(click_id)) {
				buff.append("&click_id=").append(click_id);
			}
			AdLog.debug("MacroReplaceHelper", "StringBuffer:" + buff);
			clListUrl.set(i, buff.toString());
		}
		return clListUrl;
	}
}
