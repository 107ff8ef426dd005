package tumblr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Tumblr v1 read API, which can't be had here (see README.md). It answers
 * /api/read/json?start=&num=&tagged= from its own posts file (stubs/tumblr/posts.tsv): newest
 * first, paged by start and num, filtered by tagged (case-insensitive, empty means all), the whole
 * answer on one line as "var tumblr_api_read = {...};". Photo posts point their photo-url-500, -250
 * and -100 back at this server, which serves each as a JPEG of the post's colour.
 *
 * Run by itself from the project's folder: java stubs/tumblr/tumblr/TumblrStandIn.java [port]
 */
public class TumblrStandIn {
	/**
	 * Only 500, 250 and 100 pixel URLs are given here; Tumblr's v1 read API also gives photo posts
	 * 1280, 400 and 75 pixel URLs.
	 */
	private static final int[] PHOTO_SIZES = { 500, 250, 100 };
	private static final Pattern PHOTO_PATH = Pattern.compile("/photos/(\\w+)_(\\d+)\\.jpg");

	private final List<String[]> posts = new ArrayList<>();
	private final HttpServer server;

	public TumblrStandIn(int port, Path postsFile) throws IOException {
		for (String line : Files.readAllLines(postsFile, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				posts.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/read/json", this::read);
		server.createContext("/photos/", this::photo);
		server.start();
	}

	/**
	 * Publishes one more post, as the blog's owner would.
	 */
	public synchronized void addPost(String id, String dateGmt, String type, String tags, String colour) {
		posts.add(new String[] { id, dateGmt, type, tags, colour });
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void read(HttpExchange exchange) throws IOException {
		// Only start, num and tagged are read; a type parameter, which Tumblr's v1 read API uses
		// to filter posts, is ignored here.
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		int start = Integer.parseInt(query.getOrDefault("start", "0"));
		// Any num is honoured here, while Tumblr's v1 read API returns at most 50 posts per
		// request.
		int num = Integer.parseInt(query.getOrDefault("num", "20"));
		String tagged = query.getOrDefault("tagged", "").trim().toLowerCase(Locale.ROOT);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";

		List<String[]> found = new ArrayList<>();
		for (String[] post : posts) {
			if (tagged.isEmpty() || tags(post).contains(tagged)) {
				found.add(post);
			}
		}
		found.sort(Comparator.comparing((String[] post) -> post[1]).reversed());

		StringBuilder json = new StringBuilder("var tumblr_api_read = {\"tumblelog\":{\"name\":\"stand-in\"},");
		json.append("\"posts-start\":").append(start).append(",\"posts-total\":").append(found.size()).append(",\"posts\":[");
		for (int i = start; i < Math.min(found.size(), start + num); i++) {
			String[] post = found.get(i);
			if (i > start) {
				json.append(',');
			}
			json.append("{\"id\":").append(quote(post[0])).append(",\"type\":").append(quote(post[2]))
					.append(",\"date-gmt\":").append(quote(post[1]));
			if ("photo".equals(post[2])) {
				for (int size : PHOTO_SIZES) {
					json.append(",\"photo-url-").append(size).append("\":").append(quote(base + post[0] + "_" + size + ".jpg"));
				}
			} else {
				json.append(",\"regular-body\":\"Not a photo.\"");
			}
			json.append(",\"tags\":[");
			List<String> tags = tags(post);
			for (int t = 0; t < tags.size(); t++) {
				json.append(t > 0 ? "," : "").append(quote(tags.get(t)));
			}
			json.append("]}");
		}
		json.append("]};\n");
		send(exchange, 200, "text/javascript; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void photo(HttpExchange exchange) throws IOException {
		Matcher matcher = PHOTO_PATH.matcher(exchange.getRequestURI().getPath());
		String[] post = null;
		if (matcher.matches()) {
			for (String[] candidate : posts) {
				if (candidate[0].equals(matcher.group(1)) && "photo".equals(candidate[2])) {
					post = candidate;
				}
			}
		}
		int size = post == null ? 0 : Integer.parseInt(matcher.group(2));
		if (post == null || (size != 500 && size != 250 && size != 100)) {
			send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(post[4]));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		send(exchange, 200, "image/jpeg", jpeg.toByteArray());
	}

	private static List<String> tags(String[] post) {
		List<String> tags = new ArrayList<>();
		for (String tag : post[3].split(",")) {
			tags.add(tag.trim().toLowerCase(Locale.ROOT));
		}
		return tags;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new TumblrStandIn(port, Paths.get("stubs", "tumblr", "posts.tsv"));
		System.out.println("Tumblr stand-in on http://localhost:" + port + "/api/read/json");
	}
}
