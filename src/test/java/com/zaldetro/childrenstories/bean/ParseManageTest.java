/*
 * Tests ParseManage's parsers on replies from the AppHost server and on hand-written JSON. The
 * parsers write into static fields of ParseResultBean and UserBean, which setUp clears so results
 * cannot leak between tests. The cases cover the home index and about replies, where errorTest
 * looks for an error code, brand ordering and shop distance from the user's position.
 */
package com.zaldetro.childrenstories.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.api.ApiManager;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.ErrorCode;

import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParseManageTest {

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		ParseResultBean.isErrorExist = false;
		ParseResultBean.errorCode = null;
		ParseResultBean.resultDate = null;
		UserBean.bannerActivity = null;
		UserBean.themeCateActivity = null;
	}

	private static String post(List<NameValuePair> params) throws Exception {
		// Failures come back as text starting "failed: ", so a broken request shows up in an
		// assertion rather than as a timeout.
		final String[] reply = new String[1];
		ConnectionManager.ClientPost(params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				reply[0] = "failed: " + error;
			}
		});
		assertTrue(AppHost.pump(() -> reply[0] != null, 60000));
		return reply[0];
	}

	/** The verdict errorTest leaves, starting from the opposite one so stale values show. */
	private static String verdict(String reply, boolean wasError) {
		ParseResultBean.isErrorExist = wasError;
		ParseResultBean.errorCode = null;
		ParseResultBean.resultDate = null;
		ParseManage.errorTest(reply, "k");
		return ParseResultBean.isErrorExist ? "error " + ParseResultBean.errorCode : "ok " + ParseResultBean.resultDate;
	}

	@Test
	public void homeIndexReplyFillsBeansAndServerErrorShowsToast() throws Exception {
		// The theme-cate reply fills both bannerActivity, here 3 entries, and themeCateActivity.
		ParseManage.ParseHomeIndexList(post(ApiManager.getThemeCateList()));
		assertEquals(3, UserBean.bannerActivity.size());
		assertEquals("睡前故事专辑", UserBean.bannerActivity.get(0).getName());
		ThemeCateBean theme = UserBean.themeCateActivity.get(0);
		assertEquals("theme_ident_1 27", theme.getIdent() + " " + theme.getStoryNum());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A closed server answers with error E0008; the finally reopens it for the request further
		// down, and ErrorHelp then shows the toast for that code.
		AppHost.server().setClosed(true);
		try {
			ParseManage.ParseAboutInfo(post(ApiManager.getAboutInfo()));
		} finally {
			AppHost.server().setClosed(false);
		}
		assertEquals("error E0008", (ParseResultBean.isErrorExist ? "error " : "ok ") + ParseResultBean.getErrorCode());
		new ErrorCode().ErrorHelp(activity);
		assertEquals("后台关闭/调试中(全局)", ShadowToast.getTextOfLatestToast());

		// a failed request after a good reply: the about info stays and nothing throws
		ParseManage.ParseAboutInfo(post(ApiManager.getAboutInfo()));
		AboutBean about = UserBean.getAboutBean();
		// A null reply must leave the about bean parsed before it unchanged.
		ParseManage.ParseAboutInfo(null);
		assertEquals(about, UserBean.getAboutBean());
	}

	@Test
	public void errorTestOuterArrayAndObjectBranches() {
		// A top-level "e" is an error even when the key "k" holds data.
		assertEquals("error E0005", verdict("{\"e\":\"E0005\",\"k\":{\"id\":1}}", false));
		assertEquals("error E0009", verdict("{\"k\":[{\"e\":\"E0009\"},{\"id\":1}]}", false));
		// Only the first array element is checked: an "e" in the second gives ok, and the whole
		// array becomes the result.
		assertEquals("ok [{\"id\":1},{\"e\":\"E0003\"}]", verdict("{\"k\":[{\"id\":1},{\"e\":\"E0003\"}]}", true));
		assertEquals("error E0007", verdict("{\"k\":{\"e\":\"E0007\"}}", false));
		// An object under the key without "e" is the result itself.
		assertEquals("ok {\"id\":1}", verdict("{\"k\":{\"id\":1}}", true));
	}

	private static String brand(String id, int solt) {
		// Builds the smallest brand object ParseBrand accepts, with the given shop id and solt.
		return "{\"shop_id\":\"" + id + "\",\"shot_name\":\"s\",\"tag_id\":\"1\",\"following\":true,\"update_count\":\"0\","
				+ "\"logo\":{\"b\":\"B\",\"m\":\"M\"},\"last_action\":{\"last_time\":\"1\",\"content\":\"c\"},\"solt\":" + solt + "}";
	}

	@Test
	public void parseBrandOrdersBySoltHighestFirstTiesInArrival() {
		StringBuilder order = new StringBuilder();
		// Solts a3 b5 c3 d4 e5 sort to b and e (5, arrival order), then d (4), then a and c (3):
		// "bedac".
		for (BrandBean b : ParseManage.ParseBrand("{\"b_list\":[" + brand("a", 3) + "," + brand("b", 5) + ","
				+ brand("c", 3) + "," + brand("d", 4) + "," + brand("e", 5) + "]}"))
			order.append(b.getShop_Id());
		assertEquals("bedac", order.toString());
	}

	private static String shop(double lat, double lng) {
		return "{\"shop_name\":\"n\",\"shop_addr\":\"a\",\"shop_tel\":\"t\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
	}

	@Test
	public void parseShopAddrMeasuresFromUserPosition() {
		// The user stands at 60°N 10°E; distances are checked in metres with a tolerance.
		UserBean.myInfoBean.setLat("60.0");
		UserBean.myInfoBean.setLng("10.0");
		List<ShopBean> shops = ParseManage.ParseShopAddr("{\"a_addr\":[" + shop(60, 10) + "," + shop(61, 10) + "," + shop(60, 11) + "]}");
		assertEquals(0, shops.get(0).getDistance(), 1);
		// one degree north: ~111.3 km; one degree east at 60°N: half of that
		assertEquals(111200, shops.get(1).getDistance(), 500);
		assertEquals(55600, shops.get(2).getDistance(), 300);
	}
}
