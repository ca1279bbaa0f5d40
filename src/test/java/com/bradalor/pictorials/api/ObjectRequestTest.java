package com.bradalor.pictorials.api;

import static org.junit.Assert.*;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.pictorials.app.PictorialsApplication_;
import com.bradalor.pictorials.model.Article;
import com.bradalor.pictorials.model.User;
import com.bradalor.pictorials.utils.GsonHelper;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Response parsing, headers, form body and the cache fallback of the two API request types. */
@RunWith(RobolectricTestRunner.class)
public class ObjectRequestTest {

	final List<Object> out = new ArrayList<>();

	final ObjectArrayRequest.ObjectArrayListener<Article> items = new ObjectArrayRequest.ObjectArrayListener<Article>() {
		@Override
		public void onResponse(List<Article> list) {
			for (Article a : list) {
				out.add(a.getId());
			}
		}
	};

	static NetworkResponse body(String s) throws Exception {
		return new NetworkResponse(s.getBytes("UTF-8"), Collections.singletonMap("Content-Type", "application/json; charset=utf-8"));
	}

	static Cache.Entry cached(String s) throws Exception {
		Cache.Entry e = new Cache.Entry();
		e.data = s.getBytes("UTF-8");
		return e;
	}

	@Test
	public void objectResponseParsesBodyNullAndBadJson() throws Exception {
		ObjectRequest<Article> r = new ObjectRequest<>("http://h", null, null, null, Article.class);
		assertEquals("拉萨", r.parseNetworkResponse(body("{\"id\":5,\"title\":\"拉萨\"}")).result.getTitle());
		Response<Article> none = r.parseNetworkResponse(body("null"));
		assertTrue(none.isSuccess());
		assertNull(none.result);
		assertTrue(r.parseNetworkResponse(body("{\"id\":")).error instanceof ParseError);
	}

	@Test
	public void arrayResponseParsesAndListenerKeepsOnlyObjects() throws Exception {
		ObjectArrayRequest<Article> r = new ObjectArrayRequest<>("http://h", null, items, null, Article.class);
		Response<JSONArray> ok = r.parseNetworkResponse(body("[{\"id\":1},3,{\"id\":2}]"));
		items.onResponse(ok.result);
		assertEquals(Arrays.<Object>asList(1L, 2L), out);
		items.onResponse((JSONArray) null);
		assertEquals(2, out.size());
		assertTrue(r.parseNetworkResponse(body("null")).error instanceof ParseError);
		try {
			items.onResponse(new JSONArray("[{\"id\":\"x\"}]"));
			fail();
		} catch (JsonSyntaxException expected) {
		}
	}

	@Test
	public void requestsSendBasicTokenOnlyWhenSignedInAndFormEncodedParams() throws Exception {
		ObjectRequest<Article> get = new ObjectRequest<>("http://h", null, null, null, Article.class);
		ObjectArrayRequest<Article> list = new ObjectArrayRequest<>("http://h", null, null, null, Article.class);
		assertFalse(get.getHeaders().containsKey("Authorization"));
		assertFalse(list.getHeaders().containsKey("Authorization"));
		PictorialsApplication_.getInstance().setMe(GsonHelper.jsonToType("{\"token\":\"abc:1\"}", User.class));
		assertEquals("Basic YWJjOjE=", get.getHeaders().get("Authorization"));
		assertEquals("Basic YWJjOjE=", list.getHeaders().get("Authorization"));
		assertNull(get.getBody());
		ObjectRequest<Article> post = new ObjectRequest<>("http://h", Collections.singletonMap("text", "北京 x"), null, null, Article.class);
		assertEquals("text=%E5%8C%97%E4%BA%AC+x&", new String(post.getBody(), "UTF-8"));
	}

	@Test
	public void networkErrorDeliversTheCachedCopyWhenThereIsOne() throws Exception {
		ObjectRequest.RequestErrorListener<Article> err = new ObjectRequest.RequestErrorListener<Article>() {
			@Override
			public void onRequestError(VolleyError error, boolean cacheDelivered) {
				out.add(cacheDelivered);
			}
		};
		new ObjectRequest<>("http://h", null, a -> out.add(a.getId()), err, Article.class).deliverError(new VolleyError());
		new ObjectRequest<>("http://h", null, a -> out.add(a.getId()), err, Article.class)
				.setCacheEntry(cached("{\"id\":4}")).deliverError(new VolleyError());
		new ObjectRequest<>("http://h", Collections.singletonMap("k", "v"), a -> out.add(a.getId()), err, Article.class)
				.setCacheEntry(cached("{\"id\":4}")).deliverError(new VolleyError());
		assertEquals(Arrays.<Object>asList(false, 4L, true, false), out);
		out.clear();
		ObjectArrayRequest.RequestErrorListener<Article> arrErr = new ObjectArrayRequest.RequestErrorListener<Article>() {
			@Override
			public void onRequestError(VolleyError error, boolean cacheDelivered) {
				out.add(cacheDelivered);
			}
		};
		new ObjectArrayRequest<>("http://h", null, items, arrErr, Article.class)
				.setCacheEntry(cached("[{\"id\":6}]")).deliverError(new VolleyError());
		new ObjectArrayRequest<>("http://h", null, items, arrErr, Article.class)
				.setCacheEntry(cached("oops")).deliverError(new VolleyError());
		assertEquals(Arrays.<Object>asList(6L, true, false), out);
	}
}
