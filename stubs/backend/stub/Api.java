/*
 * The stand-in server's endpoints for the current version of the app (user_infos, user_articles,
 * platform_articles), answering in the envelope {"result_code":..., "result":{...}}. Part of the
 * stub backend used by the tests and the start command.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.StubBackend.find;
import static stub.StubBackend.intParam;
import static stub.StubBackend.newId;
import static stub.StubBackend.newestFirst;
import static stub.StubBackend.now;
import static stub.StubBackend.rows;
import static stub.StubBackend.where;

class Api {

	/** Current-version user keys and the other version's names for the same values. */
	static final String[][] USER_KEYS = {{"nickName", "nickname_col"}, {"headImg", "photo_col"}, {"password", "password_col"},
			{"phone", "tel_col"}, {"address", "addr_col"}, {"school", "school_col"}, {"className", "grade_col"}};

	static StubBackend.Reply handle(String endpoint, Map<String, String> p) {
		switch (endpoint) {
		// ---- users ----
		case "user_infos/info/login": {
			JSONObject u = find("users", "phone", p.get("phone"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return fail(msg("账号或密码错误"));
			}
			return ok(data(u.clone()));
		}
		case "user_infos/info/register": {
			String phone = p.get("phone"), password = p.get("password"), nick = p.get("nickName");
			if (blank(phone) || blank(password) || blank(nick)) {
				return fail(msg("信息不完整"));
			}
			if (find("users", "phone", phone) != null) {
				return fail(msg("该手机号已注册"));
			}
			JSONObject u = new JSONObject(true);
			u.put("id", newId("u"));
			u.put("teacherId", "");
			u.put("nickName", nick);
			u.put("headImg", "http://www.server.example:8080/img/" + u.getString("id") + ".png");
			u.put("password", password);
			u.put("phone", phone);
			u.put("address", "");
			u.put("school", "");
			u.put("className", "");
			syncUser(u);
			rows("users").add(u);
			return ok(data(u.clone()));
		}
		case "user_infos/info/resetPassword": {
			JSONObject u = find("users", "phone", p.get("phone"));
			if (u == null || blank(p.get("password"))) {
				return fail(msg("该手机号未注册"));
			}
			u.put("password", p.get("password"));
			syncUser(u);
			return ok(msg("密码已重置"));
		}
		case "user_infos/info/updateUserInfo": {
			JSONObject u = find("users", "id", p.get("id"));
			if (u == null) {
				return fail(msg("用户不存在"));
			}
			boolean changed = false;
			for (String key : new String[] {"nickName", "password", "address", "className", "school"}) {
				if (!blank(p.get(key))) {
					u.put(key, p.get(key).trim());
					changed = true;
				}
			}
			if (!changed) {
				return fail(msg("没有要修改的内容"));
			}
			syncUser(u);
			return ok(data(u.clone()));
		}
		case "user_infos/info/getAllRankingLists": {
			List<JSONObject> users = new ArrayList<>(rows("users"));
			users.sort((a, b) -> fans(b.getString("id")).size() - fans(a.getString("id")).size());
			JSONArray out = new JSONArray();
			for (JSONObject u : page(users, p)) {
				JSONObject r = new JSONObject(true);
				r.put("userId", u.getString("id"));
				r.put("nickName", u.getString("nickName"));
				r.put("headImg", u.getString("headImg"));
				r.put("isFollowed", follows(p.get("id"), u.getString("id")) ? "1" : "0");
				r.put("fansCnt", fans(u.getString("id")).size());
				out.add(r);
			}
			return list(out);
		}
		// ---- follows ----
		case "user_infos/follow/isExistAttention":
			return ok(data(follows(p.get("followId"), p.get("beFollowersId")) ? "1" : "0"));
		case "user_infos/follow/addFollowRecord": {
			String from = p.get("followId"), to = p.get("beFollowersId");
			if (find("users", "id", from) == null || find("users", "id", to) == null || from.equals(to)) {
				return fail(msg("关注失败"));
			}
			JSONObject f = followRow(from, to);
			if (f != null) {
				rows("follows").remove(f);
			} else {
				f = new JSONObject(true);
				f.put("followId", from);
				f.put("beFollowersId", to);
				f.put("date", now());
				rows("follows").add(f);
			}
			JSONObject r = new JSONObject(true);
			r.put("isFollowed", follows(from, to) ? "1" : "0");
			r.put("fansCnts", fans(to).size());
			r.put("followCnts", attentions(to).size());
			return ok(data(r));
		}
		case "user_infos/follow/getUserDetailFans": {
			String id = p.get("detailUserId");
			JSONObject result = people(fans(id), p.get("loginUserId"), p);
			JSONObject sum = new JSONObject(true);
			sum.put("fansCnts", fans(id).size());
			sum.put("followCnts", attentions(id).size());
			sum.put("articleCnts", where("posts", o -> o.getString("userId").equals(id)).size());
			JSONArray total = new JSONArray();
			total.add(sum);
			result.put("totalSum", total);
			return envelope(result.getJSONArray("data").isEmpty() ? "FAIL" : "SUCCESS", result);
		}
		case "user_infos/follow/getMyFans":
			return list(people(fans(p.get("id")), p.get("id"), p).getJSONArray("data"));
		case "user_infos/follow/getUserDetailAttentions":
			return list(people(attentions(p.get("detailUserId")), p.get("loginUserId"), p).getJSONArray("data"));
		case "user_infos/follow/getMyAttentions":
			return list(people(attentions(p.get("id")), p.get("id"), p).getJSONArray("data"));
		// ---- posts ----
		case "user_articles/info/getAllArticles": {
			JSONArray out = new JSONArray();
			for (JSONObject post : page(newestFirst(rows("posts"), "uploadTime"), p)) {
				out.add(dynamic(post, p.get("loginUserId")));
			}
			return list(out);
		}
		case "user_articles/info/getMyArticles": {
			String id = p.get("userInfoId");
			JSONArray out = new JSONArray();
			for (JSONObject post : page(newestFirst(where("posts", o -> o.getString("userId").equals(id)), "uploadTime"), p)) {
				out.add(dynamic(post, id));
			}
			return list(out);
		}
		case "user_articles/info/doPublish": {
			String id = p.get("userInfoId"), content = p.get("content");
			if (find("users", "id", id) == null || blank(content)) {
				return fail(msg("发布失败"));
			}
			JSONObject post = new JSONObject(true);
			post.put("id", newId("p"));
			post.put("userId", id);
			post.put("content", content.trim());
			post.put("uploadTime", now());
			for (int i = 1; i <= 4; i++) {
				post.put("img" + i, p.getOrDefault("img" + i, ""));
			}
			rows("posts").add(post);
			return ok(data(dynamic(post, id)));
		}
		case "user_articles/likes/doLike": {
			String user = p.get("doLikesUserId"), post = p.get("userArticleInfoId");
			if (find("users", "id", user) == null || find("posts", "id", post) == null) {
				return fail(msg("点赞失败"));
			}
			List<JSONObject> mine = where("likes", o -> o.getString("userId").equals(user) && o.getString("articleId").equals(post));
			if (mine.isEmpty()) {
				JSONObject l = new JSONObject(true);
				l.put("userId", user);
				l.put("articleId", post);
				l.put("date", now());
				rows("likes").add(l);
			} else {
				rows("likes").removeAll(mine);
			}
			return ok(data(String.valueOf(likes(post).size())));
		}
		case "user_articles/likes/getAllLikesByArticleId": {
			JSONArray out = new JSONArray();
			for (JSONObject l : page(newestFirst(likes(p.get("id")), "date"), p)) {
				out.add(attention(l.getString("userId"), null));
			}
			return list(out);
		}
		case "user_articles/commentary/doComment":
			return addComment("postComments", p.get("userArticleInfoId"), find("posts", "id", p.get("userArticleInfoId")) != null, p);
		case "user_articles/commentary/getAllCommentsByArticleId": {
			JSONArray out = new JSONArray();
			for (JSONObject c : page(comments("postComments", p.get("id")), p)) {
				out.add(comment(c));
			}
			return list(out);
		}
		// ---- platform articles ----
		case "platform_articles/info/getPlatformArticleDetailById":
			return detailPage(p.get("id"));
		case "platform_articles/info/doSearch": {
			String word = p.getOrDefault("title", "").trim();
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject a : allArticles()) {
				if (!word.isEmpty() && a.getString("title").contains(word)) {
					hits.add(a);
				}
			}
			return articleList(hits, p);
		}
		case "platform_articles/info/getPlatformArticlesByCategoryName": {
			String parent = p.get("parentCategoryName"), child = p.get("childCategoryName");
			return articleList(where("articles", a -> (blank(parent) || parent.equals(a.getString("parentCategoryName")))
					&& (blank(child) || child.equals(a.getString("childCategoryName")))), p);
		}
		case "platform_articles/info/getCarouselArticlesByParentCategoryName": {
			String name = p.get("name");
			JSONArray out = new JSONArray();
			for (JSONObject a : newestFirst(where("articles", a -> a.getString("parentCategoryName").equals(name) && "1".equals(a.getString("isCarousel"))), "publishDate")) {
				out.add(listItem(a));
			}
			return list(out);
		}
		case "platform_articles/collection/isExistCollection":
			return ok(data(mark("collections", p.get("collectorId"), p.get("platformArticleInfoId")) != null ? "1" : "0"));
		case "platform_articles/collection/doCollect": {
			String user = p.get("collectorId"), id = p.get("platformArticleInfoId");
			if (find("users", "id", user) == null || article(id) == null) {
				return fail(msg("收藏失败"));
			}
			JSONObject c = mark("collections", user, id);
			if (c != null) {
				rows("collections").remove(c);
			} else {
				rows("collections").add(newMark(user, id));
			}
			return ok(data(c == null ? "1" : "0"));
		}
		case "platform_articles/collection/getMyCollections":
			return marked("collections", p.get("id"), "collectionDate", p);
		case "platform_articles/signupinfo/doSignup": {
			String user = p.get("userInfoId"), id = p.get("platformArticleInfoId");
			JSONObject a = article(id);
			if (find("users", "id", user) == null || a == null || !"1".equals(a.getString("isActivityArticle"))) {
				return fail(msg("报名失败"));
			}
			if (mark("signups", user, id) != null) {
				return fail(msg("已报名"));
			}
			rows("signups").add(newMark(user, id));
			return ok(msg("报名成功"));
		}
		case "platform_articles/signupinfo/getMySignup":
			return marked("signups", p.get("userId"), "signupDate", p);
		case "platform_articles/commentary/getPlatformArticleCommentsById": {
			String id = p.get("articleId");
			JSONObject a = article(id);
			List<JSONObject> all = comments("comments", id);
			JSONArray out = new JSONArray();
			for (JSONObject c : page(all, p)) {
				out.add(comment(c));
			}
			JSONObject result = new JSONObject(true);
			result.put("totalCnt", String.valueOf(all.size()));
			result.put("isActivityArticle", a != null && "1".equals(a.getString("isActivityArticle")) ? "1" : "0");
			result.put("signupState", mark("signups", p.get("userId"), id) != null ? "已报名" : "未报名");
			result.put("data", out);
			return envelope(out.isEmpty() ? "FAIL" : "SUCCESS", result);
		}
		case "platform_articles/commentary/doComment":
			return addComment("comments", p.get("platformArticleInfoId"), article(p.get("platformArticleInfoId")) != null, p);
		case "platform_articles/shared/doShare": {
			String user = p.get("sharedPersonId"), id = p.get("platformArticleInfoId");
			if (find("users", "id", user) == null || article(id) == null) {
				return fail(msg("分享失败"));
			}
			JSONObject s = newMark(user, id);
			s.put("sharedType", p.getOrDefault("sharedType", ""));
			rows("shares").add(s);
			return ok(data(String.valueOf(where("shares", o -> o.getString("articleId").equals(id)).size())));
		}
		default:
			return null;
		}
	}

	// ---- envelope ----

	static StubBackend.Reply envelope(String code, JSONObject result) {
		JSONObject o = new JSONObject(true);
		o.put("result_code", code);
		o.put("result", result);
		return StubBackend.json(200, o);
	}

	static StubBackend.Reply ok(JSONObject result) {
		return envelope("SUCCESS", result);
	}

	static StubBackend.Reply fail(JSONObject result) {
		return envelope("FAIL", result);
	}

	/** A page of rows: SUCCESS with result.data, or FAIL (read as "no more") when it is empty. */
	static StubBackend.Reply list(JSONArray rows) {
		return envelope(rows.isEmpty() ? "FAIL" : "SUCCESS", data(rows));
	}

	/** result.data: an array holding the one record, or the value itself when it is a string or array. */
	static JSONObject data(Object value) {
		JSONObject o = new JSONObject(true);
		if (value instanceof JSONObject) {
			JSONArray a = new JSONArray();
			a.add(value);
			value = a;
		}
		o.put("data", value);
		return o;
	}

	static JSONObject msg(String text) {
		JSONObject o = new JSONObject(true);
		o.put("msg", text);
		o.put("data", new JSONArray());
		return o;
	}

	static <T> List<T> page(List<T> list, Map<String, String> p) {
		return StubBackend.page(list, intParam(p, "currentPage", 1), intParam(p, "pageSize", 10));
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- users and follows ----

	static void syncUser(JSONObject u) {
		for (String[] k : USER_KEYS) {
			u.put(k[1], u.getString(k[0]));
		}
	}

	static JSONObject followRow(String from, String to) {
		for (JSONObject f : rows("follows")) {
			if (f.getString("followId").equals(from) && f.getString("beFollowersId").equals(to)) {
				return f;
			}
		}
		return null;
	}

	static boolean follows(String from, String to) {
		return from != null && followRow(from, to) != null;
	}

	/** Ids of the users who follow id, newest follow first. */
	static List<String> fans(String id) {
		List<String> out = new ArrayList<>();
		for (JSONObject f : newestFirst(where("follows", o -> o.getString("beFollowersId").equals(id)), "date")) {
			out.add(f.getString("followId"));
		}
		return out;
	}

	/** Ids of the users whom id follows, newest follow first. */
	static List<String> attentions(String id) {
		List<String> out = new ArrayList<>();
		for (JSONObject f : newestFirst(where("follows", o -> o.getString("followId").equals(id)), "date")) {
			out.add(f.getString("beFollowersId"));
		}
		return out;
	}

	/** An Attentions row: the user, with isFollowed telling whether viewer follows them. */
	static JSONObject attention(String userId, String viewer) {
		JSONObject u = find("users", "id", userId);
		JSONObject r = new JSONObject(true);
		r.put("id", userId);
		r.put("nickName", u == null ? "" : u.getString("nickName"));
		r.put("headImg", u == null ? "" : u.getString("headImg"));
		r.put("isFollowed", follows(viewer, userId) ? "1" : "0");
		return r;
	}

	static JSONObject people(List<String> ids, String viewer, Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (String id : page(ids, p)) {
			out.add(attention(id, viewer));
		}
		return data(out);
	}

	// ---- posts ----

	static List<JSONObject> likes(String postId) {
		return where("likes", o -> o.getString("articleId").equals(postId));
	}

	/** A post as the feed reads it (model.Dynamic), with isFollowed/isLiked relative to viewer. */
	static JSONObject dynamic(JSONObject post, String viewer) {
		String id = post.getString("id"), author = post.getString("userId");
		JSONObject u = find("users", "id", author);
		JSONObject d = new JSONObject(true);
		d.put("id", id);
		d.put("articleId", id);
		d.put("userId", author);
		d.put("nickName", u == null ? "" : u.getString("nickName"));
		d.put("headImg", u == null ? "" : u.getString("headImg"));
		d.put("uploadTime", post.getString("uploadTime"));
		d.put("content", post.getString("content"));
		for (int i = 1; i <= 4; i++) {
			d.put("img" + i, post.getString("img" + i) == null ? "" : post.getString("img" + i));
		}
		d.put("cntLikes", String.valueOf(likes(id).size()));
		d.put("cntCommentary", String.valueOf(comments("postComments", id).size()));
		d.put("isFollowed", follows(viewer, author) ? 1 : 0);
		d.put("isLiked", viewer != null && where("likes", o -> o.getString("articleId").equals(id) && o.getString("userId").equals(viewer)).size() > 0 ? 1 : 0);
		return d;
	}

	// ---- comments (store "comments" for articles, "postComments" for posts) ----

	static List<JSONObject> comments(String store, String articleId) {
		return newestFirst(where(store, o -> o.getString("articleId").equals(articleId)), "commentTime");
	}

	static JSONObject comment(JSONObject c) {
		JSONObject sender = find("users", "id", c.getString("senderId"));
		JSONObject receiver = find("users", "id", c.getString("receiverId"));
		JSONObject r = new JSONObject(true);
		r.put("id", c.getString("id"));
		r.put("articleId", c.getString("articleId"));
		r.put("senderId", c.getString("senderId"));
		r.put("senderName", sender == null ? "" : sender.getString("nickName"));
		r.put("headImg", sender == null ? "" : sender.getString("headImg"));
		r.put("receiverId", receiver == null ? "" : c.getString("receiverId"));
		r.put("receiverName", receiver == null ? "" : receiver.getString("nickName"));
		r.put("content", c.getString("content"));
		r.put("commentTime", c.getString("commentTime"));
		return r;
	}

	static StubBackend.Reply addComment(String store, String articleId, boolean exists, Map<String, String> p) {
		if (!exists || find("users", "id", p.get("senderId")) == null || blank(p.get("content"))) {
			return fail(msg("评论失败"));
		}
		JSONObject c = new JSONObject(true);
		c.put("id", newId("c"));
		c.put("articleId", articleId);
		c.put("senderId", p.get("senderId"));
		c.put("receiverId", p.getOrDefault("receiverId", ""));
		c.put("content", p.get("content").trim());
		c.put("commentTime", now());
		rows(store).add(c);
		return ok(data(comment(c)));
	}

	// ---- platform articles (article_tab rows are served under the same ids too) ----

	/** An article in the current version's keys, from either store, or null. */
	static JSONObject article(String id) {
		JSONObject a = find("articles", "id", id);
		if (a != null) {
			return a;
		}
		JSONObject t = find("article_tab", "id", id);
		return t == null ? null : fromTab(t);
	}

	static JSONObject fromTab(JSONObject t) {
		JSONObject a = new JSONObject(true);
		a.put("id", t.getString("id"));
		a.put("title", t.getString("title_col"));
		a.put("summary", t.getString("summary_col"));
		a.put("content", t.getString("content_col"));
		a.put("smallImg", t.getString("smallImg_col"));
		a.put("bigImg", t.getString("bigImg_col"));
		a.put("author", t.getString("editor_col"));
		a.put("publishDate", t.getString("createDate_col"));
		a.put("isActivityArticle", "0");
		return a;
	}

	static List<JSONObject> allArticles() {
		List<JSONObject> all = new ArrayList<>(rows("articles"));
		for (JSONObject t : rows("article_tab")) {
			all.add(fromTab(t));
		}
		return all;
	}

	static JSONObject listItem(JSONObject a) {
		JSONObject r = a.clone();
		r.remove("content");
		return r;
	}

	static StubBackend.Reply articleList(List<JSONObject> list, Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (JSONObject a : page(newestFirst(list, "publishDate"), p)) {
			out.add(listItem(a));
		}
		return list(out);
	}

	static JSONObject mark(String store, String user, String articleId) {
		for (JSONObject o : rows(store)) {
			if (o.getString("userId").equals(user) && o.getString("articleId").equals(articleId)) {
				return o;
			}
		}
		return null;
	}

	static JSONObject newMark(String user, String articleId) {
		JSONObject o = new JSONObject(true);
		o.put("userId", user);
		o.put("articleId", articleId);
		o.put("date", now());
		return o;
	}

	/** The user's collections or sign-ups, newest first, each as the article plus its date under dateKey. */
	static StubBackend.Reply marked(String store, String user, String dateKey, Map<String, String> p) {
		JSONArray out = new JSONArray();
		for (JSONObject m : page(newestFirst(where(store, o -> o.getString("userId").equals(user)), "date"), p)) {
			JSONObject a = article(m.getString("articleId"));
			if (a != null) {
				JSONObject r = listItem(a);
				r.put(dateKey, m.getString("date"));
				out.add(r);
			}
		}
		return list(out);
	}

	static StubBackend.Reply detailPage(String id) {
		JSONObject a = article(id);
		if (a == null) {
			return StubBackend.html(404, "<html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>文章不存在</p></body></html>");
		}
		String title = esc(a.getString("title"));
		StringBuilder body = new StringBuilder();
		for (String para : a.getString("content").split("\n")) {
			body.append("<p>").append(esc(para)).append("</p>\n");
		}
		return StubBackend.html(200, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n<body>\n"
				+ "<h1>" + title + "</h1>\n<p class=\"meta\">" + esc(a.getString("author")) + " " + esc(a.getString("publishDate")) + "</p>\n"
				+ "<img src=\"" + esc(a.getString("bigImg")) + "\" width=\"100%\">\n" + body + "</body></html>\n");
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
