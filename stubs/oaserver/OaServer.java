/*
 * A stand-in OA server for tests and local runs. No real OA server can be had, so this small one
 * answers the app on http://oa.example, port 80 of the address that stubs/hosts gives the name. Its state
 * lives in memory, loaded from stubs/oaserver/oa-data.json, and every reply is computed from that
 * state and the request: {"result":1,"data":...} or {"result":0,"info":"..."}.
 */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class OaServer {

	private static final String DATA_FILE = "stubs/oaserver/oa-data.json";
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	/** System properties hold the one listener of the JVM, shared by all class loaders (Robolectric). */
	private static final String LISTENER = "oaserver.listener";
	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final HttpHandler HANDLER = OaServer::handle;
	private static final String[] BOXES = {"todo", "done", "toread", "read", "create"};
	private static JsonObject state;
	private static byte[] logo;

	private OaServer() {
	}

	/** Starts the listener once per JVM (later calls reuse it) and resets the state on every call. */
	public static synchronized void start() {
		try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			JsonObject fresh = JsonParser.parseReader(r).getAsJsonObject();
			synchronized (LOCK) {
				state = fresh;
			}
			synchronized (System.class) {
				Object listener = System.getProperties().get(LISTENER);
				HttpServer server;
				if (listener instanceof HttpServer) {
					if (System.getProperties().get(LISTENER + ".handler") == HANDLER) {
						return;
					}
					server = (HttpServer) listener;
					server.removeContext("/");
				} else {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("oa.example"), 80), 50);
					server.setExecutor(Executors.newFixedThreadPool(8, task -> {
						Thread t = new Thread(task, "oaserver");
						t.setDaemon(true);
						return t;
					}));
					server.start();
					System.getProperties().put(LISTENER, server);
				}
				server.createContext("/", HANDLER);
				System.getProperties().put(LISTENER + ".handler", HANDLER);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The live in-memory state, which a test may edit; the next start() replaces it. */
	public static JsonObject state() {
		synchronized (LOCK) {
			return state;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("OA stand-in server on http://oa.example, data " + DATA_FILE);
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if (!path.startsWith("/speed/")) {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "oa.example" : host);
			String action = path.replaceFirst("^/pages/(.*)\\.do$", "$1");
			String text = null;
			String type = null;
			synchronized (LOCK) {
				if (!action.equals(path)) {
					json(ex, 200, api(action, p, base));
				} else if (path.equals("/mmoa/client/versionInterfaceAction!checkVersion.action")) {
					json(ex, 200, ok(state.getAsJsonObject("version").deepCopy(), null));
				} else if (path.equals("/mmoa/client/versionInterfaceAction!downLoadAndroidFile.action")) {
					JsonObject v = state.getAsJsonObject("version");
					ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + str(v, "filename"));
					send(ex, 200, "application/vnd.android.package-archive", bytes("stand-in package " + str(v, "versionNum")));
				} else if (path.startsWith("/files/") && state.getAsJsonObject("files").has(path.substring(7))) {
					text = state.getAsJsonObject("files").get(path.substring(7)).getAsString();
					// A test may give a file its own content type in "fileTypes".
					type = state.has("fileTypes") ? str(state.getAsJsonObject("fileTypes"), path.substring(7)) : "";
				}
			}
			if (ex.getResponseCode() != -1) {
				return;
			} else if (text != null) {
				send(ex, 200, type.isEmpty() ? mimeOf(path) : type, bytes(text));
			} else if (path.equals("/files/logo.png")) {
				send(ex, 200, "image/png", logo());
			} else if (path.equals("/speed/download")) {
				byte[] data = new byte[2 * 1024 * 1024];
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) ('0' + i % 10);
				}
				send(ex, 200, "application/octet-stream", data);
			} else if (path.equals("/speed/upload")) {
				synchronized (LOCK) {
					state.addProperty("uploaded", body.length);
				}
				json(ex, 200, ok(obj("size", body.length), null));
			} else {
				json(ex, 404, fail("未知请求: " + path));
			}
		} catch (RuntimeException e) {
			json(ex, 500, fail("服务器错误: " + e));
		} finally {
			ex.close();
		}
	}

	/** Content types exactly as FileDownloader allows them. */
	private static String mimeOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "pdf": return "application/pdf;charset=utf-8";
		case "doc": case "docx": return "application/msword;charset=utf-8";
		case "xls": case "xlsx": return "application/msexcel;charset=utf-8";
		case "ppt": case "pptx": return "application/x-ppt;charset=utf-8";
		case "wps": return "application/vnd.ms-works;charset=utf-8";
		case "png": return "image/png;charset=utf-8";
		case "jpg": case "jpeg": return "image/jpeg;charset=utf-8";
		case "txt": return "text/plain;charset=utf-8";
		default: return "application/x-msdownload;charset=utf-8";
		}
	}

	private static synchronized byte[] logo() throws IOException {
		if (logo == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x1E6FC8));
			g.fillRect(0, 0, 64, 64);
			g.setColor(Color.WHITE);
			g.fillRect(16, 16, 32, 32);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			logo = out.toByteArray();
		}
		return logo;
	}

	private static void json(HttpExchange ex, int code, JsonObject reply) throws IOException {
		send(ex, code, "application/json;charset=UTF-8", bytes(GSON.toJson(reply)));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Query string and form body alike: URL-decoded UTF-8 pairs. */
	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				into.put(k, v);
			}
		}
	}

	// ------------------------------------------------------------------ API

	private static JsonObject api(String action, Map<String, String> p, String base) {
		if (action.equals("MoaLogin/getAreaList")) {
			JsonArray areas = state.getAsJsonArray("areas");
			return areas == null ? fail("暂无可选区域") : ok(areas.deepCopy(), null);
		} else if (action.equals("MoaLogin/loginAuthen")) {
			return login(p);
		}
		String userId = val(p, "userId");
		JsonObject user = find("users", "userId", userId);
		if (user == null) {
			return fail("用户不存在");
		}
		switch (action) {
		case "MoaLogin/safeBindImei":
			return bindImei(user, p);
		case "MoaLogin/updateUserPassword":
			return updatePassword(user, p);
		case "MoaGw/getWaitProcessList":
			return ok(page(items(userId, "todo", p), p), null);
		case "MoaGw/getHaveProcessList":
			return ok(page(items(userId, "done", p), p), null);
		case "MoaGw/getWaitReadList":
			return ok(page(items(userId, "toread", p), p), null);
		case "MoaGw/getHaveReadList":
			return ok(page(items(userId, "read", p), p), null);
		case "MoaGw/getCreateList":
			return ok(page(items(userId, "create", p), p), null);
		case "MoaGw/getCountInfo": {
			String[] keys = {"waitProcessCounts", "haveProcessCounts", "waitReadCounts", "haveReadCounts", "createCounts"};
			JsonObject counts = new JsonObject();
			for (int i = 0; i < keys.length; i++) {
				counts.addProperty(keys[i], items(userId, BOXES[i], new HashMap<String, String>()).size());
			}
			return ok(counts, null);
		}
		case "MoaGw/getAnnouncementOfNoticeList":
			return notices(p);
		case "MoaGw/getFileInfo":
			return fileInfo(userId, val(p, "docId"), base);
		case "MoaGw/getWflogs": {
			JsonObject doc = find("docs", "docId", val(p, "docId"));
			return doc == null ? fail("公文不存在") : ok(doc.getAsJsonArray("flow").deepCopy(), null);
		}
		case "MoaGw/waitReadToHaveRead": {
			JsonObject e = entry(userId, val(p, "accId"), "toread");
			if (e == null) {
				return fail("待阅事项不存在或已阅");
			}
			e.addProperty("box", "read");
			e.addProperty("readTime", now());
			return ok(e.deepCopy(), "已阅");
		}
		case "MoaGw/getSuggestTypeList":
			return ok(wrap(state.getAsJsonArray("suggestTypes"), "suggestType"), null);
		case "MoaGw/getCommonSuggestList":
			return ok(wrap(state.getAsJsonArray("commonSuggests"), "commonSuggest"), null);
		case "MoaGw/saveFile":
		case "MoaGw/doSaveFileToPerson":
		case "MoaGw/doToSendPerson":
		case "MoaGw/doBackFile":
		case "MoaGw/doCompleteFile":
			return process(action.substring("MoaGw/".length()), user, p);
		case "MoaDept/getDepts":
			return ok(state.getAsJsonArray("depts").deepCopy(), null);
		case "MoaDept/getUsersByDept": {
			String treeId = val(p, "treeId");
			if (find("depts", "treeId", treeId) == null) {
				return fail("部门不存在");
			}
			JsonArray out = new JsonArray();
			for (JsonObject u : all("users")) {
				if (treeId.equals(str(u, "deptId"))) {
					out.add(obj("userId", str(u, "userId"), "userName", str(u, "name"), "userPhone", str(u, "mobile")));
				}
			}
			return ok(out, null);
		}
		case "MoaDept/getCommonUsedContact": {
			JsonArray out = new JsonArray();
			for (JsonObject c : all("contacts")) {
				if (userId.equals(str(c, "userId"))) {
					JsonArray members = new JsonArray();
					for (JsonElement id : c.getAsJsonArray("userIds")) {
						JsonObject u = find("users", "userId", id.getAsString());
						if (u != null) {
							members.add(obj("userName", str(u, "name"), "userId", str(u, "userId")));
						}
					}
					out.add(obj("groupName", str(c, "groupName"), "userList", members));
				}
			}
			return ok(out, null);
		}
		default:
			return fail("未知请求: " + action);
		}
	}

	private static JsonObject login(Map<String, String> p) {
		JsonObject user = find("users", "userName", val(p, "userName"));
		String password = decrypt(val(p, "password"));
		if (user == null || !str(user, "password").equals(password)) {
			return fail("用户名或密码错误");
		}
		String bound = str(user, "imei");
		if (!bound.isEmpty() && !bound.equals(val(p, "imei"))) {
			return fail("该账号已绑定其他设备，不能在本设备登录");
		}
		JsonObject dept = find("depts", "treeId", str(user, "deptId"));
		JsonObject root = dept;
		while (root != null && !str(root, "treeParentId").isEmpty()) {
			root = find("depts", "treeId", str(root, "treeParentId"));
		}
		return ok(obj("userId", str(user, "userId"), "userName", str(user, "userName"), "name", str(user, "name"),
				"position", str(user, "position"), "mobile", str(user, "mobile"),
				"officeName", dept == null ? "" : str(dept, "deptName"),
				"deptName", root == null ? "" : str(root, "deptName")), "登录成功");
	}

	/** AES/ECB/PKCS5Padding with the app's key, Base64 text; null when it does not decrypt. */
	private static String decrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes(AES_KEY), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonObject bindImei(JsonObject user, Map<String, String> p) {
		String imei = val(p, "imei");
		String bound = str(user, "imei");
		if (p.containsKey("userName") && !val(p, "userName").equals(str(user, "userName"))) {
			return fail("用户名与账号不符");
		} else if (imei.isEmpty() || "null".equals(imei)) {
			return fail("未能获取设备号，绑定失败");
		} else if (!bound.isEmpty() && !bound.equals(imei)) {
			return fail("该账号已绑定其他设备");
		}
		user.addProperty("imei", imei);
		return ok(obj("userId", str(user, "userId"), "imei", imei), "绑定成功");
	}

	private static JsonObject updatePassword(JsonObject user, Map<String, String> p) {
		String newPassword = val(p, "newPassword");
		if (!val(p, "oldPassword").equals(str(user, "password"))) {
			return fail("原密码错误");
		} else if (newPassword.isEmpty()) {
			return fail("新密码不能为空");
		} else if (!newPassword.equals(val(p, "confirmPassword"))) {
			return fail("两次输入的新密码不一致");
		}
		user.addProperty("password", newPassword);
		return ok(obj("userId", str(user, "userId")), "密码修改成功");
	}

	// ------------------------------------------------------------------ lists

	/** The user's entries in one box, newest first, filtered on title and number (contains). */
	private static List<JsonObject> items(String userId, String box, Map<String, String> p) {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonObject e : all("entries")) {
			if (userId.equals(str(e, "userId")) && box.equals(str(e, "box"))) {
				entries.add(e);
			}
		}
		entries.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject e : entries) {
			JsonObject doc = find("docs", "docId", str(e, "docId"));
			if (doc == null || !str(doc, "docTitle").contains(val(p, "title")) || !str(doc, "number").contains(val(p, "number"))) {
				continue;
			}
			JsonObject from = find("users", "userId", str(e, "fromUserId"));
			String sender = from != null ? str(from, "name") : str(doc, "docDept");
			JsonObject o = obj("docId", str(doc, "docId"), "accId", str(e, "accId"));
			if (box.equals("todo")) {
				o.addProperty("docDept", str(doc, "docDept"));
				o.addProperty("docAction", e.has("docAction") ? str(e, "docAction") : "待办");
			} else if (box.equals("create")) {
				o.addProperty("docCreateTime", str(doc, "docCreateTime"));
			} else {
				o.addProperty("docSender", sender);
				o.addProperty("docSendTime", str(e, "time"));
			}
			if (box.equals("toread") || box.equals("read")) {
				for (String k : new String[] {"sourceDocId", "sourceAccId", "sourceDocType"}) {
					o.addProperty(k, str(e, k));
				}
				if (box.equals("read")) {
					o.addProperty("docReadTime", str(e, "readTime"));
				}
			}
			for (String k : new String[] {"number", "docTitle", "docNumber", "docType", "docLevel", "docSwType"}) {
				if (doc.has(k)) {
					o.addProperty(k, str(doc, k));
				}
			}
			out.add(o);
		}
		return out;
	}

	/** pageNo from 1 (default 1), pageSize (default 20); a page past the end is empty. */
	private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
		int pageNo = Math.max(1, toInt(val(p, "pageNo"), 1));
		int pageSize = toInt(val(p, "pageSize"), 20) > 0 ? toInt(val(p, "pageSize"), 20) : 20;
		JsonArray out = new JsonArray();
		for (long i = (long) (pageNo - 1) * pageSize; i < list.size() && i < (long) pageNo * pageSize; i++) {
			out.add(list.get((int) i));
		}
		return out;
	}

	private static JsonObject notices(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject n : all("notices")) {
			if (str(n, "docTitle").contains(val(p, "title")) && str(n, "docCreateUserName").contains(val(p, "createUserName"))) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"docTitle", "docCreateTime", "docCreateUserName", "docId", "accId", "docType", "docAction"}) {
					o.addProperty(k, str(n, k));
				}
				list.add(o);
			}
		}
		list.sort((a, b) -> str(b, "docCreateTime").compareTo(str(a, "docCreateTime")));
		return ok(page(list, p), null);
	}

	// ------------------------------------------------------------------ documents

	private static JsonObject fileInfo(String userId, String docId, String base) {
		JsonObject doc = find("docs", "docId", docId);
		doc = doc != null ? doc : find("notices", "docId", docId);
		if (doc == null) {
			return fail("公文不存在");
		}
		JsonObject creator = find("users", "userId", str(doc, "createUserId"));
		JsonArray info = new JsonArray();
		String[][] labels = {{"文号", "docNumber"}, {"拟稿单位", "docDept"}, {"紧急程度", "docLevel"}, {"拟稿人", "docCreateUserName"},
				{"创建时间", "docCreateTime"}, {"办理期限", "deadline"}, {"内容", "content"}};
		for (String[] l : labels) {
			String v = l[1].equals("docCreateUserName") && creator != null ? str(creator, "name") : str(doc, l[1]);
			if (doc.has(l[1]) || !v.isEmpty()) {
				info.add(obj("label", l[0], "value", v));
			}
		}
		JsonArray attachments = new JsonArray();
		for (JsonElement el : doc.has("attachments") ? doc.getAsJsonArray("attachments") : new JsonArray()) {
			JsonObject a = el.getAsJsonObject();
			attachments.add(obj("fileName", str(a, "fileName"), "fileViewUrl", base + "/files/" + str(a, "file")));
		}
		JsonArray suggest = new JsonArray();
		for (JsonElement el : doc.has("opinions") ? doc.getAsJsonArray("opinions") : new JsonArray()) {
			JsonObject op = el.getAsJsonObject();
			suggest.add(obj("suggesttype", str(op, "type"), "suggestcontentType", toInt(str(op, "contentType"), 0),
					"suggestcontent", str(op, "content"), "processor", str(op, "processor"), "processtime ", str(op, "time")));
		}
		String textUrl = str(doc, "textFile").isEmpty() ? "" : base + "/files/" + str(doc, "textFile");
		JsonObject d = obj("docTitle", str(doc, "docTitle"), "docInfo", info, "attachmentList", attachments,
				"textInfo", obj("textFileName", str(doc, "textFileName"), "textFileUrl", textUrl, "textICABViewType", "0"),
				"isDocCreateUser", userId.equals(str(doc, "createUserId")) ? "1" : "0",
				"docNgdwId", str(doc, "docNgdwId"), "docSubType", str(doc, "docSubType"), "suggestList", suggest);
		String[][] defaults = {{"submitDefault", "3"}, {"suggestTypeDefault", "1"}, {"sendSmsDefault", "0"},
				{"isHiddenHandleGwContent", "0"}, {"showSubmitOptions", ""}};
		for (String[] def : defaults) {
			d.addProperty(def[0], doc.has(def[0]) ? str(doc, def[0]) : def[1]);
		}
		// A test may set reply keys in the document's "reply": a value replaces the key, null leaves it out.
		for (Map.Entry<String, JsonElement> r : (doc.has("reply") ? doc.getAsJsonObject("reply") : new JsonObject()).entrySet()) {
			d.add(r.getKey(), r.getValue().deepCopy());
			if (r.getValue().isJsonNull()) {
				d.remove(r.getKey());
			}
		}
		return ok(d, null);
	}

	/**
	 * The five processing actions. The user's to-do entry (accId) moves to done, the user's pending
	 * flow step is closed, each recipient gets a to-do entry and a pending step, and a non-empty
	 * opinion is recorded. Recipients: saveFile the recipientIds ("id1,id2,"); doSaveFileToPerson
	 * the drafter; doToSendPerson and doBackFile the sender of the entry; doCompleteFile nobody.
	 */
	private static JsonObject process(String action, JsonObject user, Map<String, String> p) {
		String userId = str(user, "userId");
		String name = str(user, "name");
		JsonObject e = entry(userId, val(p, "accId"), "todo");
		JsonObject doc = e == null ? null : find("docs", "docId", str(e, "docId"));
		if (doc == null) {
			return fail("该待办事项不存在或已处理");
		}
		List<JsonObject> to = new ArrayList<JsonObject>();
		String label = "办结";
		if (action.equals("saveFile")) {
			label = "发送";
			for (String id : val(p, "recipientIds").split(",")) {
				JsonObject r = find("users", "userId", id.trim());
				if (r == null && !id.trim().isEmpty()) {
					return fail("处理人不存在: " + id.trim());
				} else if (r != null) {
					to.add(r);
				}
			}
			if (to.isEmpty()) {
				return fail("请选择处理人");
			}
		} else if (!action.equals("doCompleteFile")) {
			boolean drafter = action.equals("doSaveFileToPerson");
			label = drafter ? "发回拟稿人" : action.equals("doBackFile") ? "回退" : "发回发送人";
			JsonObject r = find("users", "userId", drafter ? str(doc, "createUserId") : str(e, "fromUserId"));
			if (r == null) {
				return fail(drafter ? "找不到拟稿人" : "找不到发送人");
			}
			to.add(r);
		}
		String now = now();
		String status = to.isEmpty() ? "已办结" : "已办理";
		JsonArray flow = doc.getAsJsonArray("flow");
		boolean closed = false;
		for (JsonElement el : flow) {
			JsonObject step = el.getAsJsonObject();
			if (name.equals(str(step, "docProcessor")) && "待办理".equals(str(step, "docStatus"))) {
				step.addProperty("docStatus", status);
				step.addProperty("docHandleTime", now + ".0");
				closed = true;
			}
		}
		if (!closed) {
			JsonObject from = find("users", "userId", str(e, "fromUserId"));
			flow.add(step(status, from == null ? name : str(from, "name"), name, str(e, "time") + ".0", now + ".0"));
		}
		JsonArray entries = state.getAsJsonArray("entries");
		JsonArray accIds = new JsonArray();
		for (JsonObject r : to) {
			int next = 1;
			for (JsonObject old : all("entries")) {
				next = Math.max(next, toInt(str(old, "accId").replaceAll("\\D", ""), 0) + 1);
			}
			entries.add(obj("accId", "acc" + next, "userId", str(r, "userId"), "docId", str(doc, "docId"),
					"box", "todo", "time", now, "fromUserId", userId));
			accIds.add("acc" + next);
			flow.add(step("待办理", name, str(r, "name"), now + ".0", ""));
		}
		e.addProperty("box", "done");
		e.addProperty("time", now);
		if (!val(p, "suggest").isEmpty()) {
			doc.getAsJsonArray("opinions").add(obj("type", val(p, "suggestType"), "contentType",
					toInt(val(p, "suggestContentType"), 0), "content", val(p, "suggest"), "processor", name, "time", now));
		}
		return ok(obj("accIds", accIds, "isSendSms", val(p, "isSendSms")), label + "成功");
	}

	private static JsonObject step(String status, String sender, String processor, String sent, String handled) {
		return obj("docStatus", status, "docSender", sender, "docProcessor", processor, "docSendTime", sent, "docHandleTime", handled);
	}

	// ------------------------------------------------------------------ helpers

	private static JsonObject entry(String userId, String accId, String box) {
		for (JsonObject e : all("entries")) {
			if (accId.equals(str(e, "accId")) && userId.equals(str(e, "userId")) && box.equals(str(e, "box"))) {
				return e;
			}
		}
		return null;
	}

	private static List<JsonObject> all(String array) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement el : state.getAsJsonArray(array)) {
			out.add(el.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject find(String array, String key, String value) {
		for (JsonObject o : all(array)) {
			if (!value.isEmpty() && value.equals(str(o, key))) {
				return o;
			}
		}
		return null;
	}

	private static JsonArray wrap(JsonArray texts, String key) {
		JsonArray out = new JsonArray();
		for (JsonElement t : texts) {
			out.add(obj(key, t.getAsString()));
		}
		return out;
	}

	/** A JSON object from key/value pairs: JsonElement, Number or text values. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement v = o.get(key);
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	private static String val(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static JsonObject ok(JsonElement data, String info) {
		JsonObject o = obj("result", 1, "data", data);
		if (info != null) {
			o.addProperty("info", info);
		}
		return o;
	}

	private static JsonObject fail(String info) {
		return obj("result", 0, "info", info);
	}
}
