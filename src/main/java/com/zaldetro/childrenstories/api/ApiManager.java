/*
 * Builds request parameter lists for the app's server calls; each public static method returns a
 * fresh list of form pairs that a caller posts elsewhere. Every method first serialises the
 * current user's uuid and uid from a new UserBean into the "u" pair, then adds one pair whose key
 * names the server action. That second value is either the literal "1" or a small JSON object made
 * with JSONStringer. Two static fields carry the JSON strings between the building step and the
 * list step, so these fields are shared by all calls.
 */
package com.zaldetro.childrenstories.api;

import android.text.TextUtils;

import com.zaldetro.childrenstories.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONStringer;

/** 存放网络请求数据 **/
public class ApiManager {
	/**
	 * Holds the JSON identity object {"uuid":...,"uid":...} sent as "u"; every method rewrites it
	 * before reading it, and if building throws, the value left by the previous call is sent
	 * instead.
	 */
	private static String mJson1 = "";
	/**
	 * Holds the action payload JSON; methods that send "1" as their action value never touch it,
	 * so it keeps the last payload built by any other method.
	 */
	private static String mJson2 = "";

	/**
	 * 获得标签分类
	 */
	public static List<NameValuePair> getThemeCateList() {
		// A new UserBean per call; the ids are read through its myInfoBean each time the method
		// runs.
		UserBean mUserBean = new UserBean();
		try {
			// object() and endObject() must pair up around the key/value calls, or JSONStringer
			// throws; toString() then yields the finished text.
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
		} catch (JSONException e) {
			// On failure the stack trace is printed and the method still returns a list, using
			// whatever mJson1 held before.
			e.printStackTrace();
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		// No JSON payload is needed here: the action key with value "1" is the whole request,
		// after the "u" pair.
		params.add(new BasicNameValuePair("theme_getIndexAll", "1"));
		return params;
	}
	/**
	 * 获得关于我们的信息
	 */
	public static List<NameValuePair> getAboutInfo() {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		// Same shape as getThemeCateList: only the "u" pair and an action flag set to "1".
		params.add(new BasicNameValuePair("about_getinfo", "1"));
		return params;
	}

	/**
	 * 查询所有品牌
	 */
	public static List<NameValuePair> getBrandList() {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The brand list payload carries only the user id, e.g. uid 5 gives {"uid":5} if
			// getUserId returns a number, or {"uid":"5"} if it returns a string.
			mJson2 = new JSONStringer().object().key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		// Pair order is fixed for every method: "u" first, then the action pair.
		params.add(new BasicNameValuePair("b_list", ApiManager.mJson2));
		return params;
	}

	/**
	 * 查询所有标签
	 */
	public static List<NameValuePair> getTagList() {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Same payload as getBrandList; only the action key in the list differs.
			mJson2 = new JSONStringer().object().key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		// The key carries a "_2" suffix; the server action is chosen by this key name, so it must
		// match exactly.
		params.add(new BasicNameValuePair("o_tags_2", ApiManager.mJson2));
		return params;
	}

	/**
	 * 参加活动
	 */
	public static List<NameValuePair> FollowJA(String ja_id) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The join payload uses "u_id", not "uid" as in the identity object; ja_id is written
			// as a JSON string because the parameter is a String.
			mJson2 = new JSONStringer().object().key("ja_id").value(ja_id)
					.key("u_id").value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("ja_join", ApiManager.mJson2));
		return params;
	}

	/**
	 * 活动详情
	 */
	public static List<NameValuePair> getAction(String ja_id) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Identical payload to FollowJA; only the action key "ja_detail" tells the two
			// requests apart.
			mJson2 = new JSONStringer().object().key("ja_id").value(ja_id)
					.key("u_id").value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("ja_detail", ApiManager.mJson2));
		return params;
	}

	/**
	 * a_recomment 推荐
	 */
	public static List<NameValuePair> getRecommentList() {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Sends the stored longitude and latitude from myInfoBean, in that order, so the
			// server can rank nearby results.
			mJson2 = new JSONStringer().object()
					.key("lng").value(mUserBean.myInfoBean.getLng())
					.key("lat").value(mUserBean.myInfoBean.getLat())
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("a_recomment", ApiManager.mJson2));
		return params;
	}

	/**
	 * a_detail 详情
	 */
	public static List<NameValuePair> getA_detail(String a_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// a_id is a String here, so it is quoted: getA_detail("12") yields {"a_id":"12"}.
			mJson2 = new JSONStringer().object().key("a_id").value(a_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("a_detail", ApiManager.mJson2));
		return params;
	}

	/**
	 * 店铺墙详情
	 */
	public static List<NameValuePair> getShopWall(int shop_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// shop_id is an int and JSONStringer writes it as a bare number: getShopWall(12)
			// yields {"shop_id":12}.
			mJson2 = new JSONStringer().object().key("shop_id").value(shop_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("s_shopwall", ApiManager.mJson2));
		return params;
	}

	/**
	 * 获取店铺详情
	 */
	public static List<NameValuePair> getShopInfo(int shop_ID) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Same {"shop_id":n} payload as getShopWall; the action key "b_shopinfo_2" selects the
			// shop info request.
			mJson2 = new JSONStringer().object().key("shop_id").value(shop_ID)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("b_shopinfo_2", ApiManager.mJson2));
		return params;
	}

	/**
	 * 检查店铺更新
	 */
	public static List<NameValuePair> BCheckUpdate(int s_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The key here is "s_id", not "shop_id", even though the value is also a shop number.
			mJson2 = new JSONStringer().object().key("s_id").value(s_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("b_check_update", ApiManager.mJson2));
		return params;
	}

	/**
	 * 获取个人优惠券
	 */
	public static List<NameValuePair> getCuserCoupon() {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The coupon query is keyed by the user id alone, the same payload as getBrandList and
			// getTagList.
			mJson2 = new JSONStringer().object().key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("c_usercoupon", ApiManager.mJson2));
		return params;
	}

	/**
	 * 关注店铺
	 */
	public static List<NameValuePair> FocusShop(int shop_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Payload matches unFocusShop; only the action keys "b_follow" and "b_unfollow"
			// differ.
			mJson2 = new JSONStringer().object().key("shop_id").value(shop_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("b_follow", ApiManager.mJson2));
		return params;
	}

	/**
	 * 取消关注店铺
	 */
	public static List<NameValuePair> unFocusShop(int shop_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Same {"shop_id":n} object as FocusShop.
			mJson2 = new JSONStringer().object().key("shop_id").value(shop_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("b_unfollow", ApiManager.mJson2));
		return params;
	}

	/**
	 * 查询地址
	 */
	public static List<NameValuePair> getAAddr(int a_id) {
		UserBean mUserBean = new UserBean();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Unlike getA_detail, a_id is an int here, so it goes out unquoted, e.g. {"a_id":3}.
			mJson2 = new JSONStringer().object().key("a_id").value(a_id)
					.endObject().toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("a_addr", ApiManager.mJson2));
		return params;
	}

	/**
	 * 分享的接口
	 */
	public static List<NameValuePair> Share(int type, String action_id,
			String ja_id) {
		UserBean mUserBean = new UserBean();
		// ai and ji record whether action_id and ja_id are present; TextUtils.isEmpty counts both
		// null and "" as absent, so either makes the flag false.
		boolean ai = true;
		boolean ji = true;
		if (TextUtils.isEmpty(action_id)) {
			ai = false;
		}
		if (TextUtils.isEmpty(ja_id)) {
			ji = false;
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The first chain covers the cases where both ids are present or both are absent; the
			// mixed cases fall through to the second chain.
			if (ai && ji) {
				mJson2 = new JSONStringer().object().key("type").value(type)
						.key("action_id").value(action_id).key("ja_id")
						.value(ja_id).endObject().toString();
			} else if (!ai && !ji) {
				mJson2 = new JSONStringer().object().key("type").value(type)
						.endObject().toString();
			}

			// Handles exactly one id present. Trace: action_id "" and ja_id "7" give ai false and
			// ji true, so neither branch above runs, and this branch builds
			// {"type":type,"ja_id":"7"}.
			if (ji && !ai) {
				mJson2 = new JSONStringer().object().key("type").value(type)
						.key("ja_id").value(ja_id).endObject().toString();
			} else if (!ji && ai) {
				// The other mixed case, e.g. action_id "4" with ja_id null gives
				// {"type":type,"action_id":"4"}.
				mJson2 = new JSONStringer().object().key("type").value(type)
						.key("action_id").value(action_id).endObject()
						.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		// Of the four flag combinations, each one is assigned in one branch of the two chains, so
		// mJson2 is rebuilt on every call unless JSONStringer throws.
		params.add(new BasicNameValuePair("get_text", ApiManager.mJson2));
		return params;
	}

	/*
	 * 领取优惠券
	 */
	public static List<NameValuePair> cSave(String a_id, String lbs_id) {
		UserBean mUserBean = new UserBean();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Keys go in the order a_id, lbs_id, lat, lng; both ids are Strings, so both are
			// quoted in the output.
			mJson2 = new JSONStringer().object().key("a_id").value(a_id)
					.key("lbs_id").value(lbs_id).key("lat")
					.value(mUserBean.myInfoBean.getLat()).key("lng")
					.value(mUserBean.myInfoBean.getLng()).endObject()
					.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("c_save_2", ApiManager.mJson2));
		return params;
	}

	/**
	 * 核销优惠券
	 */
	public static List<NameValuePair> cOutGift(String c_id) {
		UserBean mUserBean = new UserBean();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// Any Exception here, not only JSONException, is caught and dropped with no output, so
			// on failure the previous mJson1 and mJson2 values are sent.
			mJson2 = new JSONStringer().object().key("c_id").value(c_id)
					.endObject().toString();
		} catch (Exception e) {
		}
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("c_outgift", ApiManager.mJson2));
		return params;
	}

	/**
	 * 删除通知
	 */
	public static List<NameValuePair> deleteInform(String msg_id) {
		UserBean mUserBean = new UserBean();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			mJson1 = new JSONStringer().object().key("uuid")
					.value(mUserBean.myInfoBean.getUuId()).key("uid")
					.value(mUserBean.myInfoBean.getUserId()).endObject()
					.toString();
			// The parameter msg_id is sent under the key "message_id" as a quoted string.
			mJson2 = new JSONStringer().object().key("message_id")
					.value(msg_id).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("u", ApiManager.mJson1));
		params.add(new BasicNameValuePair("o_message_delete", ApiManager.mJson2));
		// As elsewhere, the returned list is new on each call; only the two JSON fields are shared
		// between calls.
		return params;
	}
}
