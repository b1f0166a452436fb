/*
 * Turns JSON replies from the server into beans, then either returns them or stores them through
 * UserBean's static setters. Nearly every parser first calls errorTest with the key its reply is
 * wrapped under. errorTest reports through the static fields of ParseResultBean, so a parser must
 * read isErrorExist right after that call, before another parse replaces the flags. On an error
 * flag or a JSONException the parsers return an empty or partly filled result instead of throwing.
 * ParseTXweiboUseInfo is the only parser that skips errorTest.
 */
package com.zaldetro.childrenstories.bean;

import android.util.Log;

import com.zaldetro.childrenstories.tools.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseManage {
	/**
	 * errorTest and the parsers read and write the same-named static fields on ParseResultBean,
	 * not these three.
	 */
	public static String errorCode;
	public static boolean isErrorExist;
	public static String resultDate;

	// 手机端的工具方法
	// 用来判断服务器传过来的是否有错误和拿到错误代码
	public static ParseResultBean errorTest(String s, String reqfunc) {
		// Every path returns null, and the outcome is left in ParseResultBean. A null reply
		// returns at once and keeps the flags from the previous call, and so does a reply missing
		// reqfunc, because getString throws into the outer catch.
		if (s == null)
			return null;

		JSONObject jsb;

		/**
		 * 进入判断更粗的一层
		 */
		try {
			// An "e" key at the top level, as in {"e":"3"}, marks the whole reply as failed before
			// reqfunc is looked at.
			jsb = new JSONObject(s);

			/*
			 * 判断 外层{e}是否存在
			 */
			if (jsb.has("e")) {
				ParseResultBean.isErrorExist = true;
				ParseResultBean.errorCode = jsb.getString("e");
				return null;
			}

			// 如果{e} 不存在 那必然是{0，{}}[]
			String jsbb = jsb.getString(reqfunc);

			/*
			 * 进入下一层判断 ， 是否存在[{e,5}] [{},{}]
			 */
			try {
				// Only the first element decides. {"ja_list":[{"e":"5"}]} sets the error with code
				// "5", and {"ja_list":[{"id":"1"}]} clears it and saves the raw array text in
				// resultDate. An empty array skips the loop and falls through to the object test
				// below.
				JSONArray jsArray = new JSONArray(jsbb);
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jssObject = jsArray.getJSONObject(i);
					jssObject.has("e");// 判断是否是{e , 错误代码}
					if (!jssObject.has("e")) {
						jsbb = jsb.getString(reqfunc);
						ParseResultBean.isErrorExist = false;
						ParseResultBean.resultDate = jsbb;
						return null;
					} else {
						ParseResultBean.isErrorExist = true;
						ParseResultBean.errorCode = jssObject.getString("e");
						return null;
					}
				}

			} catch (JSONException e) {
			}

			// 判断{e , 错误代码}
			/**
			 * 判断 第[]的类型 存在[{e,5}] [{},{}] 类型不上面的类型
			 */

			try {
				// Reached when the payload is not an array, or is an empty one. Then new
				// JSONObject("[]") throws, so an empty array and a plain value such as "false"
				// both leave the flags as they were.
				JSONObject jsea = new JSONObject(jsbb);

				if (jsea.has("e")) {
					ParseResultBean.isErrorExist = true;
					ParseResultBean.errorCode = jsea.getString("e");
					return null;
				}

				else {
					jsbb = jsb.getString(reqfunc);
					ParseResultBean.isErrorExist = false;
					ParseResultBean.resultDate = jsbb;
					return null;
				}
			} catch (JSONException e) {
			}

		} catch (JSONException e) {
		}

		// Reached when none of the tests above set the flags.
		return null;
	}

	public static void ParseHomeIndexList(String result) {
		if (result == null)
			return;

		errorTest(result, "theme_getIndexAll");

		if (ParseResultBean.isErrorExist)
			return;

		// 如果没有出现任何 错误 ， 就进行解析操作

		JSONObject jsb = null;

		try {
			jsb = new JSONObject(result);
			// errorTest does not reset the flags for a plain "false" payload, so this check is
			// what stops parsing in that case.
			if (jsb.getString("theme_getIndexAll").equals("false"))
				return;

			ArrayList<BannerBean> re_list = new ArrayList<BannerBean>();
			ArrayList<ThemeCateBean> new_list = new ArrayList<ThemeCateBean>();
			JSONObject obj = new JSONObject(jsb.getString("theme_getIndexAll"));

			JSONArray recommend = new JSONArray(obj.getString("banner"));

			for (int i = 0; i < recommend.length(); i++) {// home
															// 主题活动
				BannerBean jab = new BannerBean();

				JSONObject jsoo = recommend.getJSONObject(i);

				jab.setBannerId(jsoo.getInt("id"));

				jab.setName(jsoo.getString("name"));

				jab.setImage(jsoo.getString("imageBanner"));

				jab.setContent(jsoo.getString("content"));

				re_list.add(jab);

			}
			// Banners are stored before the theme list is parsed. A JSONException in "themelist"
			// therefore keeps the new banners but leaves the previous theme list in UserBean.
			UserBean.setBannerActivity(re_list);

			JSONArray newlist = new JSONArray(obj.getString("themelist"));
			for (int i = 0; i < newlist.length(); i++) {// home 主题列表
				ThemeCateBean jab = new ThemeCateBean();

				JSONObject jsoo = newlist.getJSONObject(i);

				jab.setCateId(jsoo.getInt("id"));
				// For example, id 7 gives the ident "theme_ident_7".
				jab.setIdent("theme_ident_" + jsoo.getString("id"));
				jab.setName(jsoo.getString("name"));
				jab.setImage(jsoo.getString("image"));
				jab.setImageShare(jsoo.getString("image_share"));

				jab.setContent(jsoo.getString("content"));

				// An empty string counts as 0. Any other value must be a decimal integer for
				// Integer.valueOf to accept it.
				if (jsoo.getString("like_num").equals(""))
					jab.setLikeNum(0);
				else
					jab.setLikeNum(Integer.valueOf(jsoo.getString("like_num")));

				if (jsoo.getString("story_num").equals(""))
					jab.setStoryNum(0);
				else
					jab.setStoryNum(Integer.valueOf(jsoo
							.getString("story_num")));

				new_list.add(jab);

			}

			UserBean.setThemeCateActivity(new_list);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void ParseAboutInfo(String result) {
		errorTest(result, "about_getinfo");

		// errorTest leaves the flags of the previous call for a null reply (a failed request).
		if (result == null || ParseResultBean.isErrorExist)
			return;

		// 如果没有出现任何 错误 ， 就进行解析操作

		JSONObject jsb = null;

		try {
			// Writes the whole raw reply to the debug log under the tag "aboutinfo".
			Log.d("aboutinfo", result);
			jsb = new JSONObject(result);
			if (jsb.getString("about_getinfo").equals("false"))
				return;

			JSONObject jsa = new JSONObject(jsb.getString("about_getinfo"));

			AboutBean aboutBean = new AboutBean();

			aboutBean.setShareIndex(jsa.getString("share_index"));
			aboutBean.setSharePlay(jsa.getString("share_play"));
			aboutBean.setShareApp(jsa.getString("share_app"));

			UserBean.setAboutBean(aboutBean);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static ArrayList<JointActionBean> ParseJaList(String result) {
		ArrayList<JointActionBean> ja_list = new ArrayList<JointActionBean>();
		errorTest(result, "ja_list");

		// Returns the same empty list both on a server error and when the payload is "false", so
		// callers cannot tell the two apart.
		if (ParseResultBean.isErrorExist)
			return ja_list;

		JSONObject jsb = null;

		try {
			jsb = new JSONObject(result);
			if (jsb.getString("ja_list").equals("false"))
				return ja_list;

			JSONArray jsa = new JSONArray(jsb.getString("ja_list"));
			for (int i = 0; i < jsa.length(); i++) {
				JointActionBean jab = new JointActionBean();
				JSONObject jsoo = jsa.getJSONObject(i);

				jab.setJa_Id(jsoo.getString("id"));

				jab.setJa_Url(jsoo.getString("imgUrl"));

				ja_list.add(jab);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ja_list;

	}

	public static ArrayList<BrandBean> ParseBrand(String result) {

		ArrayList<BrandBean> bbList = new ArrayList<BrandBean>();
		errorTest(result, "b_list");
		if (ParseResultBean.isErrorExist)
			return bbList;

		try {
			JSONObject jsonObject = new JSONObject(result);
			// getJSONArray needs a real array value. An empty array makes the method return null,
			// while an error flag returns an empty list, so callers must handle both.
			JSONArray jsa = (jsonObject.getJSONArray("b_list"));
			/*
			 * 判断[（外层）{0 , {}}]的所有情况
			 */
			if (jsa.length() < 1)
				return null;
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject obj = jsa.getJSONObject(i);

				BrandBean brand = new BrandBean();

				brand.setShop_Id(obj.getString("shop_id"));

				brand.setShot_name(obj.getString("shot_name"));

				brand.setTag_Id(obj.getString("tag_id"));
				brand.setFollowing(obj.getBoolean("following"));

				brand.setNewCount(obj.getString("update_count"));

				JSONObject logo = new JSONObject(obj.getString("logo"));
				brand.setBigLogo(logo.getString("b"));
				brand.setSmallLogo(logo.getString("m"));

				JSONObject action = new JSONObject(obj.getString("last_action"));
				// The priority comes from the item itself, not from its "last_action" object.
				brand.setPrivior(obj.getInt("solt"));
				if (action.getString("last_time").equals("-1")) {
					brand.setLast_time("");
				} else {
					brand.setContent(action.getString("content"));
					brand.setLast_time(action.getString("last_time"));
				}

				// 按 privior 从大到小插入
				int t = 0;
				// Walks past every entry whose priority is at least the new one, so the list stays
				// in descending order and ties keep arrival order. For priorities 3, 5, 3 this
				// gives [3], then [5,3], then [5,3,3], with the last 3 placed after the first.
				for (; (t < bbList.size())
						&& (bbList.get(t).getPrivior() >= brand.getPrivior()); t++)
					;
				bbList.add(t, brand);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bbList;
	}

	/***
	 *
	 * @param result
	 *            返回联合活动
	 **/
	public static ArrayList<JointActionBean> ParseJAInfo(String result) {

		// Reads the same "ja_detail" reply as ParseJAdetail, but builds one bean per coupon in
		// "coupons". Each bean holds only its jaCouponBean, and the keys are read exactly as
		// written.
		ArrayList<JointActionBean> jaArrayList = new ArrayList<JointActionBean>();
		errorTest(result, "ja_detail");
		if (ParseResultBean.isErrorExist)
			return jaArrayList;

		try {
			JSONObject jsb = new JSONObject(result);
			JSONObject jsa = new JSONObject(jsb.getString("ja_detail"));

			JSONArray jsacoupons = new JSONArray(jsa.getString("coupons"));
			for (int i = 0; i < jsacoupons.length(); i++) {
				JointActionBean jab = new JointActionBean();
				JSONObject jssa = jsacoupons.getJSONObject(i);

				jab.jaCouponBean.setC_Id(jssa.getString("id"));
				jab.jaCouponBean.setC_url(jssa.getString("counpon_url"));

				jab.jaCouponBean.setCounpon_Name(jssa
						.getString("counpon_name"));
				jab.jaCouponBean.setStart_Date(jssa.getString("start_time"));
				jab.jaCouponBean.setStop_Date(jssa.getString("stop_time"));
				jab.jaCouponBean.setLogoM(jssa.getString("coupon_img_m"));
				jab.jaCouponBean.setLogoB(jssa.getString("coupon_img_b"));

				jab.jaCouponBean
						.setShot_Name(jssa.getString("compnay_shot_name"));

				jaArrayList.add(jab);

			} // for

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jaArrayList;

	}

	/**
	 * 联合活动 详细
	 *
	 * @param result
	 * @return
	 */

	public static JointActionBean ParseJAdetail(String result) {
		// Always returns a bean, never null. On a JSONException it keeps whatever fields were set
		// before the failing key.
		JointActionBean jab = new JointActionBean();
		errorTest(result, "ja_detail");
		if (ParseResultBean.isErrorExist)
			return jab;

		try {
			JSONObject jsb = new JSONObject(result);
			JSONObject jsa = new JSONObject(jsb.getString("ja_detail"));

			jab.setJoined(jsa.getBoolean("joined"));

			// The "detail" value is read as a string and parsed again, so it may be either a
			// nested object or a string that holds JSON.
			JSONObject jadetail = new JSONObject(jsa.getString("detail"));
			jab.setJa_detail(jadetail.getString("detail"));
			jab.setJa_start_date(jadetail.getString("start_date"));
			jab.setJa_end_date(jadetail.getString("end_date"));
			jab.setJa_name(jadetail.getString("name"));

			jab.setDetail_url(jadetail.getString("detail_url"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jab;

	}

	/**
	 * 优惠券推荐
	 *
	 * @param result
	 * @return
	 */
	public static ArrayList<StoryBean> ParseCRecomment(String result) {
		ArrayList<StoryBean> couponList = new ArrayList<StoryBean>();
		errorTest(result, "a_recomment");
		if (ParseResultBean.isErrorExist)
			return couponList;

		try {
			JSONObject jsb = new JSONObject(result);
			// Only the id, image and name are read for each recommended coupon.
			JSONArray jsa = new JSONArray(jsb.getString("a_recomment"));
			for (int i = 0; i < jsa.length(); i++) {
				StoryBean couponBean = new StoryBean();
				JSONObject jsbb = jsa.getJSONObject(i);
				couponBean.setC_Id(jsbb.getString("id"));
				couponBean.setLogoM(jsbb.getString("coupon_img"));
				couponBean.setCounpon_Name(jsbb.getString("coupon_name"));

				couponList.add(couponBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return couponList;
	}

	/***
	 * 优惠券 活动 详细
	 *
	 * @param result
	 * @return
	 */
	public static StoryBean PraseAdetail(String result) {
		StoryBean couponBean = new StoryBean();
		errorTest(result, "a_detail");
		if (ParseResultBean.isErrorExist)
			return couponBean;
		JSONObject jsaJsonObject;
		try {
			jsaJsonObject = new JSONObject(result);
			JSONObject jsaa = new JSONObject(jsaJsonObject.getString("a_detail"));
			couponBean.setA_Id(jsaa.getString("a_id"));
			couponBean.setStart_Date(jsaa.getString("start_time"));
			couponBean.setStop_Date(jsaa.getString("stop_time"));
			couponBean.setCounpon_Name(jsaa.getString("counpon_name"));

			couponBean.setShot_Name(jsaa.getString("shot_name"));
			couponBean.setC_url(jsaa.getString("counpon_url"));

			couponBean.setCounpon_Detail(jsaa.getString("counpon_detail"));

			// getString followed by new JSONObject accepts "logo" as either a nested object or a
			// JSON string. PraseCsave's getJSONObject accepts only a real object.
			JSONObject jsb = new JSONObject(jsaa.getString("logo"));
			couponBean.setLogoB(jsb.getString("b"));
			couponBean.setLogoM(jsb.getString("m"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return couponBean;

	}

	/**
	 * @param result
	 *            ,品牌优惠券/普通优惠券 使用
	 */
	public static StoryBean PraseCsave(String result) {
		StoryBean couponBean = new StoryBean();
		errorTest(result, "c_save_2");
		if (ParseResultBean.isErrorExist)
			return couponBean;

		try {
			JSONObject jso = new JSONObject(result);
			JSONObject jsa = jso.getJSONObject("c_save_2");
			// The collect flag is set to false before any reply field is read, so it is false even
			// when parsing stops early.
			couponBean.setCollect(false);
			couponBean.setA_Id(jsa.getString("a_id"));
			couponBean.setC_Id(jsa.getString("c_id"));
			couponBean.setStart_Date(jsa.getString("start_date"));
			couponBean.setStop_Date(jsa.getString("stop_date"));
			couponBean.setCounpon_Name(jsa.getString("counpon_name"));

			couponBean.setShot_Name(jsa.getString("shot_name"));
			couponBean.setC_url(jsa.getString("counpon_url"));

			couponBean.setCounpon_Detail(jsa.getString("counpon_detail"));

			couponBean.setDetail_url(jsa.getString("detail_url"));

			// getJSONObject throws if "logo" arrives as a string, so after a failure the two logo
			// fields stay unset.
			JSONObject jsb = jsa.getJSONObject("logo");
			couponBean.setLogoB(jsb.getString("b"));
			couponBean.setLogoM(jsb.getString("m"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return couponBean;

	}

	/***
	 * store 优惠券墙 , 混合品牌优惠券 和 普通brand 优惠券 优惠券列表的每一项只包括一部分的
	 **/

	public static ArrayList<StoryBean> ParseSWall(String result) {

		ArrayList<StoryBean> cbList = new ArrayList<StoryBean>();
		errorTest(result, "b_shopinfo_2");
		if (ParseResultBean.isErrorExist)
			return cbList;

		try {
			JSONObject obj = new JSONObject(result);

			JSONObject shopinfo = obj.getJSONObject("b_shopinfo_2");
			// Each action becomes a partly filled StoryBean: its "id" goes into the A_Id field,
			// and the coupon URL and detail are not read.
			JSONArray jsa = shopinfo.getJSONArray("actions");

			for (int i = 0; i < jsa.length(); i++) {
				StoryBean couponBean = new StoryBean();
				JSONObject jobb = jsa.getJSONObject(i);
				couponBean.setA_Id(jobb.getString("id"));
				couponBean.setCounpon_Name(jobb.getString("counpon_name"));
				couponBean.setLogoM(jobb.getString("coupon_img_m"));
				couponBean.setStart_Date(jobb.getString("start_time"));
				couponBean.setStop_Date(jobb.getString("stop_time"));
				couponBean.setShot_Name(jobb.getString("compnay_shot_name"));

				cbList.add(couponBean);

			} // for

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cbList;
	}

	/**
	 * @param result
	 *            用在保存返回 店铺地址列表
	 **/

	public static ArrayList<ShopBean> ParseShopAddr(String result) {

		ArrayList<ShopBean> sblist = new ArrayList<ShopBean>();
		errorTest(result, "a_addr");
		if (ParseResultBean.isErrorExist)
			return sblist;

		try {

			JSONObject jObject = new JSONObject(result);
			// A reply without "a_addr" returns an empty list, not an exception.
			if (jObject.has("a_addr")) {

				JSONArray jsaArray = jObject.getJSONArray("a_addr");
				for (int i = 0; i < jsaArray.length(); i++) {
					ShopBean shopBean = new ShopBean();

					JSONObject jsb = jsaArray.getJSONObject(i);
					shopBean.setShopName(jsb.getString("shop_name"));
					shopBean.setShopAddr(jsb.getString("shop_addr"));
					shopBean.setShopTel(jsb.getString("shop_tel"));

					double lat = jsb.getDouble("latitude");
					double lng = jsb.getDouble("longitude");
					// The user's latitude and longitude are stored as strings on
					// UserBean.myInfoBean, and Double.parseDouble needs both to be numeric. The
					// arguments go in the order user latitude, user longitude, shop latitude, shop
					// longitude.
					double distance = Tools.gps2m(Double.parseDouble(UserBean.myInfoBean.getLat()),
							Double.parseDouble(UserBean.myInfoBean.getLng()), lat, lng);

					shopBean.setDistance(distance);

					shopBean.setShopLat(jsb.getDouble("latitude"));
					shopBean.setShopLng(jsb.getDouble("longitude"));

					sblist.add(shopBean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sblist;

	}

	/**
	 * 获取分享文本
	 *
	 * @param result
	 * @return
	 */

	public static String ParseShareText(String result) {
		String share_text = "";

		errorTest(result, "get_text");
		if (ParseResultBean.isErrorExist)
			return share_text;

		try {
			JSONObject jso = new JSONObject(result);
			// Returns "" after a server error. Otherwise getString returns the value as text,
			// which is the JSON text if the value is an object.
			share_text = jso.getString("get_text");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return share_text;
	}

	/**
	 * 腾讯微博 获取用户信息
	 *
	 * @param result
	 * @return
	 */
	public static ArrayList<UserBean> ParseTXweiboUseInfo(String result) {

		ArrayList<UserBean> userList = new ArrayList<UserBean>();

		JSONArray jsonArray;
		try {
			// No errorTest is run, so the ParseResultBean flags keep their earlier values. The
			// users are read from the "info" array inside "data".
			jsonArray = new JSONObject(result).getJSONObject("data")
					.getJSONArray("info");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				UserBean userBean = new UserBean();
				userBean.setNickName(jsonObject2.getString("nick"));

				userBean.setTcName(jsonObject2.getString("name"));
				// Appends "/50" to the "head" value, so a head of "x" becomes "x/50".
				userBean.setAvator(jsonObject2.getString("head") + "/50");
				userList.add(userBean);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After a JSONException, the list holds only the users parsed before the failing entry.
		return userList;

	}

}
