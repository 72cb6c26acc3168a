/*
 * The stand-in server's table API, read by the other version's screens through utils.MyApp:
 * GET {table}/{filter...}, GET {table}/id/{id}, POST {table}/ (JSON body), DELETE {table}/id/{id}.
 * Lists answer {"data":[...]}, one record answers flat, a missing record or an error {"errCode":...}.
 * Part of the stub backend used by the tests and the start command.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stub.StubBackend.err;
import static stub.StubBackend.find;
import static stub.StubBackend.json;
import static stub.StubBackend.newId;
import static stub.StubBackend.newestFirst;
import static stub.StubBackend.now;
import static stub.StubBackend.rows;
import static stub.StubBackend.where;

class Tables {

	static StubBackend.Reply handle(String method, String table, String rest, byte[] body) {
		String store = table.equals("user_tab") ? "users" : table;
		if (!Arrays.asList("users", "article_tab", "collection_tab", "problemmessage_tab").contains(store)) {
			return json(404, err(404, "no such table: " + table));
		}
		List<String> seg = new ArrayList<>();
		for (String s : rest.split("/")) {
			if (!s.isEmpty()) {
				seg.add(s);
			}
		}
		try {
			if (method.equals("GET") && seg.size() == 2 && seg.get(0).equals("id")) {
				JSONObject row = find(store, "id", seg.get(1));
				return row == null ? missing(seg.get(1)) : json(200, out(table, row));
			}
			if (method.equals("GET") && !seg.isEmpty()) {
				return filter(table, store, seg);
			}
			if (method.equals("POST") && seg.isEmpty()) {
				return create(table, store, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
			}
			if (method.equals("DELETE") && seg.size() == 2 && seg.get(0).equals("id")) {
				JSONObject row = find(store, "id", seg.get(1));
				if (row == null) {
					return missing(seg.get(1));
				}
				rows(store).remove(row);
				return json(200, out(table, row));
			}
		} catch (RuntimeException e) {
			return json(400, err(400, "bad request: " + e));
		}
		return json(400, err(400, "bad request: " + method + " " + table + "/" + rest));
	}

	private static StubBackend.Reply filter(String table, String store, List<String> seg) {
		String f = seg.get(0);
		int n = seg.size();
		switch (table + ":" + f) {
		case "collection_tab:oneAt": {
			for (JSONObject c : rows(store)) {
				if (c.getString("userId").equals(seg.get(1)) && c.getString("objId").equals(seg.get(2))) {
					return json(200, out(table, c));
				}
			}
			return missing(seg.get(1) + "/" + seg.get(2));
		}
		case "collection_tab:allAttentionForTeacher":
			return list(table, page(newestFirst(where(store, c -> c.getString("objId").equals(seg.get(1))
					&& "Attention_TYPE".equals(c.getString("type_col"))), "date_col"), seg, 2));
		case "problemmessage_tab:allTeacher":
		case "problemmessage_tab:allUser": {
			boolean teachers = f.equals("allTeacher");
			String mine = teachers ? "userId" : "teacherId", theirs = teachers ? "teacherId" : "userId";
			Set<String> ids = new LinkedHashSet<>();
			for (JSONObject m : newestFirst(where(store, m -> m.getString(mine).equals(seg.get(1))), "date_col")) {
				ids.add(m.getString(theirs));
			}
			JSONArray data = new JSONArray();
			for (String id : ids) {
				JSONObject u = find("users", theirs.equals("teacherId") ? "teacherId" : "id", id);
				if (u != null) {
					data.add(u.clone());
				}
			}
			return json(200, Api.data(data));
		}
		case "problemmessage_tab:allProblemMessage2":
		case "problemmessage_tab:allProblemMessage": {
			boolean read = f.equals("allProblemMessage2");
			List<JSONObject> thread = newestFirst(where(store, m -> m.getString("userId").equals(seg.get(1))
					&& m.getString("teacherId").equals(seg.get(2)) && m.getBooleanValue("isCheck_col") == read), "date_col");
			Collections.reverse(thread);
			return list(table, thread);
		}
		case "problemmessage_tab:update": {
			JSONObject m = find(store, "id", seg.get(1));
			if (m == null) {
				return missing(seg.get(1));
			}
			m.put("isCheck_col", true);
			return json(200, out(table, m));
		}
		case "article_tab:publish": {
			List<JSONObject> hits;
			if (n == 5 && seg.get(1).equals("teacher")) {
				hits = where(store, a -> seg.get(2).equals(a.getString("teacherId")));
			} else if (n == 5) {
				hits = where(store, a -> seg.get(1).equals(a.getString("type_col")) && seg.get(2).equals(a.getString("channel_col")));
			} else {
				hits = where(store, a -> seg.get(1).equals(a.getString("channel_col")));
			}
			return list(table, page(newestFirst(hits, "createDate_col"), seg, n - 2));
		}
		case "article_tab:hot": {
			List<JSONObject> hot = newestFirst(where(store, a -> seg.get(1).equals(a.getString("channel_col"))), "createDate_col");
			hot.sort((a, b) -> b.getIntValue("award_col") - a.getIntValue("award_col"));
			return list(table, hot.subList(0, Math.min(4, hot.size())));
		}
		case "user_tab:allTeacherOne":
		case "user_tab:allTeacherTwo":
		case "user_tab:allTeacherThree": {
			String channel = f.equals("allTeacherOne") ? "opera" : f.equals("allTeacherTwo") ? "medicine" : "paint";
			return list(table, where(store, u -> !Api.blank(u.getString("teacherId")) && channel.equals(u.getString("channel_col"))));
		}
		default:
			return json(404, err(404, "no such filter: " + table + "/" + String.join("/", seg)));
		}
	}

	private static StubBackend.Reply create(String table, String store, JSONObject body) {
		JSONObject row = new JSONObject(true);
		row.putAll(body);
		switch (table) {
		case "collection_tab": {
			if (find("users", "id", row.getString("userId")) == null || Api.blank(row.getString("objId"))) {
				return json(400, err(400, "userId and objId are needed"));
			}
			for (JSONObject c : rows(store)) {
				if (c.getString("userId").equals(row.getString("userId")) && c.getString("objId").equals(row.getString("objId"))
						&& c.getString("type_col").equals(row.getString("type_col"))) {
					return json(200, out(table, c));
				}
			}
			row.put("id", newId("cl"));
			row.put("date_col", now());
			break;
		}
		case "problemmessage_tab": {
			if (find("users", "id", row.getString("userId")) == null || find("users", "teacherId", row.getString("teacherId")) == null
					|| Api.blank(row.getString("teacherId")) || Api.blank(row.getString("content_col"))) {
				return json(400, err(400, "userId, teacherId and content_col are needed"));
			}
			row.put("id", newId("pm"));
			row.put("date_col", now());
			row.put("isCheck_col", row.getBooleanValue("isCheck_col"));
			break;
		}
		case "article_tab":
			row.put("id", newId("ta"));
			row.put("createDate_col", now());
			row.put("award_col", row.getIntValue("award_col"));
			break;
		default:
			row.put("id", newId("u"));
		}
		rows(store).add(row);
		return json(200, out(table, row));
	}

	/** A stored row as the screens read it; a problem message gets its user's and teacher's names and photos. */
	private static JSONObject out(String table, JSONObject row) {
		JSONObject o = row.clone();
		if (table.equals("problemmessage_tab")) {
			JSONObject user = find("users", "id", row.getString("userId"));
			JSONObject teacher = find("users", "teacherId", row.getString("teacherId"));
			o.put("nickname_col", user == null ? "" : user.getString("nickname_col"));
			o.put("photo_col", user == null ? "" : user.getString("photo_col"));
			o.put("teacherName_col", teacher == null ? "" : teacher.getString("teacherName_col"));
			o.put("teacherPhoto_col", teacher == null ? "" : teacher.getString("photo_col"));
		}
		return o;
	}

	private static StubBackend.Reply list(String table, List<JSONObject> rows) {
		JSONArray data = new JSONArray();
		for (JSONObject r : rows) {
			data.add(out(table, r));
		}
		return json(200, Api.data(data));
	}

	/** The page given by the segments at index at (page) and at+1 (size), both 1-based page numbers. */
	private static List<JSONObject> page(List<JSONObject> list, List<String> seg, int at) {
		return StubBackend.page(list, Integer.parseInt(seg.get(at)), Integer.parseInt(seg.get(at + 1)));
	}

	private static StubBackend.Reply missing(String what) {
		return json(404, err(404, "not found: " + what));
	}
}
