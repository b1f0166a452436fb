/*
 * Checks the pair list ApiManager.Share builds: a "u" pair holding the user's uuid and uid, then a
 * "get_text" pair carrying the type and carrying action_id and ja_id only when they are neither
 * null nor empty.
 */
package com.zaldetro.childrenstories.api;

import static org.junit.Assert.assertEquals;

import com.zaldetro.childrenstories.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

	@Test
	public void shareSendsUAndOnlyTheGivenIds() {
		UserBean.myInfoBean.setUuId("dev-1");
		UserBean.myInfoBean.setUserId("42");
		assertEquals("[u={\"uuid\":\"dev-1\",\"uid\":\"42\"}, get_text={\"type\":2,\"action_id\":\"5\",\"ja_id\":\"7\"}]",
				ApiManager.Share(2, "5", "7").toString());
		assertEquals("get_text={\"type\":2}", ApiManager.Share(2, "", null).get(1).toString());
		assertEquals("get_text={\"type\":3,\"ja_id\":\"7\"}", ApiManager.Share(3, null, "7").get(1).toString());
		assertEquals("get_text={\"type\":4,\"action_id\":\"5\"}", ApiManager.Share(4, "5", "").get(1).toString());
	}
}
