/*
 * Stands in for the servers the app talks to: the app's API (Global.getAPIUrl(),
 * "<api.url>/api?action=..&function=.."), the image backend (APIRequest.getVMGUrl(),
 * "<vmg.url>/data/api?action=getimage&function=sblcoupon"), Google's directions service
 * ("<directions.url>/maps/api/directions/json") and the award icons ("<award.url>/img/award/..").
 * It runs the JDK's HTTP server on 127.0.0.1 and answers from the small data set
 * stubserver/data.json beside it.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers every HTTP request through handle, which merges query and form parameters, routes by
 * path and by the action/function pair, and sends a String answer as HTML, any other non-null
 * answer as JSON, and null as a 404. The API calls read the data tree loaded once in the
 * constructor, keep entries within the distance parameter of lat/long by great-circle kilometres,
 * and answer deep copies when they drop or add fields. The coupon lists are sorted by order_by and
 * then grouped under each of the nine type keys.
 */
public class StubServer {

	private static final String[] TYPES = { "10", "20", "30", "40", "50", "60", "70", "80", "90" };

	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JsonNode data;
	private final byte[] png;

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
			data = mapper.readTree(in);
		}
		// the placeholder served for every logo, gallery, voucher and award image
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				image.setRGB(x, y, 0xB72F2F);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on the port, 0 for a free one. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Points the app's API, image backend, directions service and award icons at this server. */
	public void useForApp() {
		System.setProperty("api.url", getUrl());
		System.setProperty("vmg.url", getUrl());
		System.setProperty("directions.url", getUrl());
		System.setProperty("award.url", getUrl());
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			String call = p.get("action") + "/" + p.get("function");
			Object answer = null;
			if (path.equals("/api"))
				answer = api(call, p);
			else if (path.equals("/data/api") && call.equals("getimage/sblcoupon"))
				answer = images(p.get("vmg_id"));
			else if (path.startsWith("/data/images/") || path.startsWith("/img/award/")) {
				send(ex, 200, "image/png", png);
				return;
			} else if (path.equals("/maps/api/directions/json") && p.containsKey("origin") && p.containsKey("destination"))
				answer = directions(p.get("origin"), p.get("destination"));

			if (answer instanceof String)
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			else if (answer != null)
				send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
			else
				send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"unknown call\"}".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The query and, for a POST, the form body. */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty())
				continue;
			int i = part.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? part : part.substring(0, i), StandardCharsets.UTF_8);
			p.put(key, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object api(String call, Map<String, String> p) {
		ObjectNode answer = mapper.createObjectNode();
		switch (call) {
		case "angebot/getlistcountbyposition": {
			ObjectNode counts = mapper.createObjectNode();
			for (String t : TYPES)
				counts.put(t, 0);
			for (JsonNode c : near(data.get("angebote"), p, "angebot_geo_"))
				counts.put(c.get("angebot_typ").asText(), counts.get(c.get("angebot_typ").asText()).asInt() + 1);
			answer.putObject("data").put("bloecke", near(data.get("bloecke"), p, "schlemmerblock_geo_").size()).set("angebot_type", counts);
			return answer;
		}
		case "bloecke/getbyposition": {
			ArrayNode list = answer.putArray("data");
			for (JsonNode b : near(data.get("bloecke"), p, "schlemmerblock_geo_")) {
				ObjectNode sbl = ((ObjectNode) b).deepCopy();
				sbl.remove("angebote");
				sbl.putObject("counts").put("anbieter_gesamt", b.get("angebote").size());
				list.add(sbl);
			}
			return answer;
		}
		case "anbieter/getlist": {
			JsonNode sbl = book(p.get("sbl_id"));
			if (sbl == null)
				return null;
			List<JsonNode> coupons = new ArrayList<>();
			for (JsonNode id : sbl.get("angebote"))
				coupons.add(coupon(id.asText()));
			answer.set("data", grouped(coupons, p, null));
			return answer;
		}
		case "angebot/getlistbyposition":
			answer.set("data", grouped(near(data.get("angebote"), p, "angebot_geo_"), p, p.get("filter_by")));
			return answer;
		case "verkaufsstellen/getlistbysblid": {
			ArrayNode list = answer.putArray("data");
			for (JsonNode v : data.get("verkaufsstellen"))
				if (v.get("schlemmerblock_id").asText().equals(p.get("sbl_id")))
					list.add(v);
			return answer;
		}
		case "angebot/get": {
			JsonNode c = coupon(p.get("angebot_id"));
			if (c == null)
				return null;
			ObjectNode d = answer.putObject("data");
			d.set("angebot", plain(c));
			for (String key : new String[] { "info", "award", "voting" })
				if (c.has(key))
					d.set(key, c.get(key));
			ObjectNode inSbl = d.putObject("in_sbl");
			for (JsonNode b : data.get("bloecke"))
				for (JsonNode id : b.get("angebote"))
					if (id.asText().equals(p.get("angebot_id")))
						inSbl.putObject("" + inSbl.size()).put("schlemmerblock_id", b.get("schlemmerblock_id").asInt())
								.put("schlemmerblock_name", b.get("schlemmerblock_name").asText())
								.put("schlemmerblock_inarbeit", b.get("schlemmerblock_inarbeit").asInt())
								.put("schlemmerblock_musterblock", b.get("schlemmerblock_musterblock").asText());
			return answer;
		}
		default:
			// content/NAME&format=txt arrives as function=NAME&format=txt
			if (call.startsWith("content/") && data.get("content").has(p.get("function")))
				return "<html><body>" + data.get("content").get(p.get("function")).asText() + "</body></html>";
			return null;
		}
	}

	private JsonNode book(String id) {
		for (JsonNode b : data.get("bloecke"))
			if (b.get("schlemmerblock_id").asText().equals(id))
				return b;
		return null;
	}

	private JsonNode coupon(String id) {
		for (JsonNode c : data.get("angebote"))
			if (c.get("angebot_id").asText().equals(id))
				return c;
		return null;
	}

	/** A coupon as the lists carry it: without the parts only angebot/get answers. */
	private ObjectNode plain(JsonNode c) {
		ObjectNode copy = ((ObjectNode) c).deepCopy();
		copy.remove(List.of("info", "award", "voting"));
		return copy;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double km(JsonNode n, Map<String, String> p, String geo) {
		return km(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long")),
				n.get(geo + "breite").asDouble(), n.get(geo + "laenge").asDouble());
	}

	/** The entries within distance km of lat/long. */
	private static List<JsonNode> near(JsonNode all, Map<String, String> p, String geo) {
		List<JsonNode> list = new ArrayList<>();
		for (JsonNode n : all)
			if (km(n, p, geo) <= Double.parseDouble(p.get("distance")))
				list.add(n);
		return list;
	}

	/** {"10":[..],..,"90":[..]}, ordered by order_by, only the type filterBy if given. */
	private ObjectNode grouped(List<JsonNode> coupons, Map<String, String> p, String filterBy) {
		Comparator<JsonNode> byName = Comparator.comparing(c -> c.get("angebot_addr_name").asText());
		Comparator<JsonNode> order = byName;
		switch (String.valueOf(p.get("order_by"))) {
		case "ort":
			order = Comparator.<JsonNode, String>comparing(c -> c.get("angebot_addr_ort").asText()).thenComparing(byName);
			break;
		case "bewertung":
			order = Comparator.<JsonNode>comparingDouble(c -> -c.get("angebot_bewertung_gesamt").asDouble()).thenComparing(byName);
			break;
		case "angebot_typ":
			order = Comparator.<JsonNode, String>comparing(c -> c.get("angebot_typ").asText()).thenComparing(byName);
			break;
		case "distanz":
			order = Comparator.comparingDouble(c -> km(c, p, "angebot_geo_"));
			break;
		}
		coupons.sort(order);
		ObjectNode groups = mapper.createObjectNode();
		for (String t : TYPES)
			groups.putArray(t);
		for (JsonNode c : coupons)
			if (filterBy == null || filterBy.equals(c.get("angebot_typ").asText()))
				((ArrayNode) groups.get(c.get("angebot_typ").asText())).add(plain(c));
		return groups;
	}

	/** Logo, gallery, voucher and award images of one provider, as far as the data set has them. */
	private ObjectNode images(String vmgId) {
		JsonNode has = data.get("bilder").path(String.valueOf(vmgId));
		String base = getUrl() + "/data/images/" + vmgId + "/";
		ObjectNode answer = mapper.createObjectNode();
		ObjectNode global = answer.putObject("global");
		ArrayNode logo = global.putArray("logo");
		if (has.path("logo").asBoolean())
			logo.addObject().put("thumb", base + "logo.png");
		ArrayNode gallery = global.putArray("gallery");
		for (int i = 1; i <= has.path("gallery").asInt(); i++)
			gallery.addObject().put("thumb", base + "gallery" + i + "_thumb.png").put("image", base + "gallery" + i + ".png");
		ObjectNode sbl = answer.putObject("schlemmerblock");
		ArrayNode voucher = sbl.putArray("coupon");
		if (has.path("coupon").asBoolean())
			voucher.addObject().put("image", base + "gutschein.png");
		ObjectNode award = sbl.putObject("award");
		for (JsonNode year : has.path("award"))
			award.putArray(year.asText()).addObject().put("thumb", base + "award" + year.asText() + "_thumb.png")
					.put("image", base + "award" + year.asText() + ".png");
		return answer;
	}

	/** A straight way from origin to destination in a few points, as Google's encoded polyline. */
	private ObjectNode directions(String origin, String destination) {
		String[] o = origin.split(","), d = destination.split(",");
		double lat1 = Double.parseDouble(o[0]), lng1 = Double.parseDouble(o[1]);
		double lat2 = Double.parseDouble(d[0]), lng2 = Double.parseDouble(d[1]);
		StringBuilder points = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		// Unlike Google's directions service, which follows roads, this route is the straight
		// segment cut into four equal steps, so five points, each rounded to 1e-5 degrees and
		// encoded as its difference from the point before.
		for (int i = 0; i <= 4; i++) {
			long lat = Math.round((lat1 + (lat2 - lat1) * i / 4) * 1e5);
			long lng = Math.round((lng1 + (lng2 - lng1) * i / 4) * 1e5);
			encode(points, lat - lastLat);
			encode(points, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		// The status is always OK, and the one route carries only overview_polyline and bounds,
		// whereas the real service can answer other statuses such as ZERO_RESULTS and gives each
		// route its legs and further fields.
		ObjectNode answer = mapper.createObjectNode();
		ObjectNode route = answer.putArray("routes").addObject();
		route.putObject("overview_polyline").put("points", points.toString());
		ObjectNode bounds = route.putObject("bounds");
		bounds.putObject("northeast").put("lat", Math.max(lat1, lat2)).put("lng", Math.max(lng1, lng2));
		bounds.putObject("southwest").put("lat", Math.min(lat1, lat2)).put("lng", Math.min(lng1, lng2));
		answer.put("status", "OK");
		return answer;
	}

	/** One value of Google's polyline format: zigzag sign, then 5-bit chunks plus 63. */
	private static void encode(StringBuilder sb, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
