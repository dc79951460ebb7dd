// Stand-in for the campaign ad server (the server itself is not rebuilt): serves a placement's
// campaigns from a JSON data file, paged by offset and count and leaving out excluded ids; answers
// tracking, notice, click (a redirect to the campaign's target) and report hits, and serves
// placeholder images. Each hit is logged. Run: CampaignServer <data file> [port, default 8080].
package com.bralavo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class CampaignServer {

    private final JSONObject mData;
    private final List<String> mHits = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;

    /** @param dataFile placement id -> {"setting": {...} (optional), "campaigns": [...]} */
    public CampaignServer(File dataFile) throws Exception {
        mData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        CampaignServer server = new CampaignServer(new File(args.length > 0 ? args[0] : "stubs/campaigns.json"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Campaign server on http://localhost:" + port);
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The hits so far (path and decoded query), oldest first. */
    public List<String> hits() {
        synchronized (mHits) {
            return new ArrayList<String>(mHits);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String hit = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
        System.out.println("hit " + hit);
        mHits.add(hit);
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/campaigns")) {
                answerCampaigns(exchange);
            } else if (path.startsWith("/click/")) {
                JSONObject campaign = find(Long.parseLong(path.substring("/click/".length())));
                exchange.getResponseHeaders().set("Location", campaign.getString("target_url"));
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/img/")) {
                boolean icon = path.endsWith("icon.png");
                send(exchange, 200, "image/png", image(icon ? 64 : 320, icon ? 64 : 180, icon ? Color.ORANGE : Color.GRAY));
            } else {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerCampaigns(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        JSONObject placement = mData.getJSONObject(query.get("placement_id"));
        JSONArray all = placement.getJSONArray("campaigns");
        Set<Long> excluded = new HashSet<Long>();
        JSONArray excludeIds = new JSONArray(query.containsKey("exclude_ids") ? query.get("exclude_ids") : "[]");
        for (int i = 0; i < excludeIds.length(); i++) {
            excluded.add(excludeIds.getLong(i));
        }
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int count = query.containsKey("ad_num") ? Integer.parseInt(query.get("ad_num")) : all.length();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && page.length() < count; i++) {
            JSONObject campaign = all.getJSONObject(i);
            if (!excluded.contains(campaign.getLong("id"))) {
                page.put(withAddress(campaign, base));
            }
        }
        JSONObject answer = new JSONObject().put("campaigns", page)
                .put("etag", Integer.toHexString(page.toString().hashCode()));
        if (placement.has("setting")) {
            answer.put("setting", placement.getJSONObject("setting"));
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A copy whose relative URLs start with the server's own address. */
    private static JSONObject withAddress(JSONObject campaign, String base) throws Exception {
        JSONObject copy = new JSONObject(campaign.toString());
        for (Iterator<String> keys = campaign.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = campaign.get(key);
            if (value instanceof String && ((String) value).startsWith("/")) {
                copy.put(key, base + value);
            } else if (value instanceof JSONArray) {
                JSONArray urls = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    urls.put(base + ((JSONArray) value).getString(i));
                }
                copy.put(key, urls);
            }
        }
        return copy;
    }

    private JSONObject find(long id) throws Exception {
        for (Iterator<String> keys = mData.keys(); keys.hasNext(); ) {
            JSONArray campaigns = mData.getJSONObject(keys.next()).getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                if (campaigns.getJSONObject(i).getLong("id") == id) {
                    return campaigns.getJSONObject(i);
                }
            }
        }
        throw new IOException("no campaign " + id);
    }

    private static byte[] image(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
