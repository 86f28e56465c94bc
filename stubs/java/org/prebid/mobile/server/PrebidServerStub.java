// Stand-in for a Prebid Server: an HTTP server on 127.0.0.1 with an ephemeral port, started
// in-process. It answers auctions from the line items given to it, answers its status, and records
// every path it is called on (notices and trackers included).
package org.prebid.mobile.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrebidServerStub {
    /** One line item: what the server bids for a config id. */
    public static class LineItem {
        final String configId;
        final String bidder;
        final double price;
        final int width;
        final int height;
        final String adm;
        String rendererName;
        JSONObject rendererData;
        JSONObject reward;
        boolean video;

        public LineItem(String configId, String bidder, double price, int width, int height, String adm) {
            this.configId = configId;
            this.bidder = bidder;
            this.price = price;
            this.width = width;
            this.height = height;
            this.adm = adm;
        }

        public LineItem renderer(String name, JSONObject data) {
            rendererName = name;
            rendererData = data;
            return this;
        }

        public LineItem reward(String type, int count) throws JSONException {
            reward = new JSONObject().put("type", type).put("count", count);
            return this;
        }

        public LineItem video() {
            video = true;
            return this;
        }
    }

    private final HttpServer server;
    private final List<LineItem> lineItems = Collections.synchronizedList(new ArrayList<>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> auctionRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile int statusCode = 200;
    private int bidCounter;

    public PrebidServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String auctionUrl() {
        return baseUrl() + "/openrtb2/auction";
    }

    public void add(LineItem item) {
        lineItems.add(item);
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    /** Every "METHOD path?query" received, in order. */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public List<JSONObject> auctionRequests() {
        synchronized (auctionRequests) {
            return new ArrayList<>(auctionRequests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        paths.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/openrtb2/auction")) {
                JSONObject request = new JSONObject(body);
                auctionRequests.add(request);
                respond(exchange, 200, auction(request).toString());
            } else if (path.equals("/status")) {
                respond(exchange, statusCode, "{}");
            } else {
                // Every other path, notice and event URLs included, gets an empty 200 here,
                // whereas Prebid Server answers unknown paths with 404.
                respond(exchange, 200, "");
            }
        } catch (JSONException e) {
            respond(exchange, 400, e.getMessage());
        }
    }

    private JSONObject auction(JSONObject request) throws JSONException {
        JSONArray seatBids = new JSONArray();
        JSONArray imps = request.getJSONArray("imp");
        for (int i = 0; i < imps.length(); i++) {
            JSONObject imp = imps.getJSONObject(i);
            String configId = imp.getJSONObject("ext").getJSONObject("prebid")
                    .getJSONObject("storedrequest").getString("id");
            List<LineItem> items;
            synchronized (lineItems) {
                items = new ArrayList<>(lineItems);
            }
            for (LineItem item : items) {
                if (item.configId.equals(configId) && fits(imp, item)) {
                    // Each matching line item becomes its own seatbid, so one bidder may fill
                    // several; Prebid Server groups a bidder's bids into one seatbid.
                    JSONObject seatBid = new JSONObject().put("seat", item.bidder)
                            .put("bid", new JSONArray().put(bid(imp, item)));
                    seatBids.put(seatBid);
                }
            }
        }
        return new JSONObject().put("id", request.optString("id")).put("seatbid", seatBids);
    }

    private static boolean fits(JSONObject imp, LineItem item) throws JSONException {
        JSONObject banner = imp.optJSONObject("banner");
        if (banner == null) {
            return true;
        }
        JSONArray formats = banner.getJSONArray("format");
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            if (format.getInt("w") == item.width && format.getInt("h") == item.height) {
                return true;
            }
        }
        return false;
    }

    private synchronized JSONObject bid(JSONObject imp, LineItem item) throws JSONException {
        String id = "bid-" + (++bidCounter);
        String notice = baseUrl() + "/notice/";
        String event = baseUrl() + "/event/";
        JSONObject prebid = new JSONObject()
                .put("type", item.video ? "video" : "banner")
                .put("events", new JSONObject()
                        .put("loaded", event + "loaded?bid=" + id)
                        .put("imp", event + "imp?bid=" + id)
                        .put("click", event + "click?bid=" + id));
        if (item.rendererName != null) {
            prebid.put("meta", new JSONObject().put("rendererName", item.rendererName)
                    .put("rendererData", item.rendererData == null ? new JSONObject() : item.rendererData));
        }
        if (item.reward != null) {
            prebid.put("reward", item.reward);
        }
        return new JSONObject()
                .put("id", id)
                .put("impid", imp.getString("id"))
                .put("price", item.price)
                .put("adm", item.adm)
                .put("crid", "creative-" + id)
                .put("adomain", new JSONArray().put(item.bidder + ".example"))
                .put("w", item.width)
                .put("h", item.height)
                .put("nurl", notice + "win?bid=" + id + "&price=${AUCTION_PRICE}")
                .put("lurl", notice + "loss?bid=" + id + "&price=${AUCTION_PRICE}")
                .put("ext", new JSONObject().put("prebid", prebid));
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
