package com.brisanor.xygc.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brisanor.xygc.TestApp;
import com.brisanor.xygc.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VolleyHttpUtilsTest {

	private static final String BASE = "http://www.server.example:8080/gc/app/";
	private String reply;

	/** A GET, a JSON POST and a form POST reach the backend; its replies reach the callback. */
	@Test
	public void repliesReachTheCallback() throws Exception {
		TestApp.backend();
		VolleyHttpUtils.doGet(BASE + "article_tab/id/ta1", this::keep);
		assertEquals("如何临摹《兰亭序》", next().getString("title_col"));

		VolleyHttpUtils.doPost(BASE + "collection_tab/", new org.json.JSONObject().put("userId", "u1").put("objId", "t2"), this::keep);
		assertEquals(next().getString("id"), StubBackend.table("collection_tab").getJSONObject(3).getString("id"));

		Map<String, String> form = new HashMap<>();
		form.put("phone", "13800000002");
		form.put("password", MD5Util.MD5Encode("123456"));
		VolleyHttpUtils.doPostStr(BASE + "user_infos/info/login", form, this::keep);
		assertEquals("u2", next().getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("id"));
	}

	private void keep(String errCode, String res) {
		reply = errCode == null ? res : errCode;
	}

	private JSONObject next() {
		Wait.until(() -> reply != null);
		JSONObject json = JSON.parseObject(reply);
		reply = null;
		return json;
	}
}
