// Stand-in for the ad servers that the library names (see README.md).
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for every server the library names (the bidder, the analytics pixel, the ad engine, the
 * tracker, and the image and click URLs in its answers): a small HTTP/1.1 server on this machine; start() points
 * the HTTP proxy system properties at it, so the library keeps its URLs. Each answer is built from
 * the request; the format setting (install, content, banner, script, video; none for no bid and
 * no decision, error for a 500) chooses how bids are answered, and an imp that cannot take that
 * format gets 204 (no bid). Every request is printed and kept.
 */
public final class AdServer {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)\\.png$");
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());
    private static volatile String format = System.getProperty("adserver.format", "banner");
    private static ServerSocket server;

    public static final class Request {
        public final String method;
        public final String url;
        public final String body;

        Request(String method, String url, String body) {
            this.method = method;
            this.url = url;
            this.body = body;
        }

        public JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    private AdServer() {
    }

    /**
     * Starts the server once, on a free loopback port, and sends the HTTP proxy there.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            // Listens only on loopback and is reached only through the HTTP proxy properties that
            // start() sets, not at the hosts that the URLs name.
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serve(socket)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "ad-server");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        int port = server.getLocalPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void setFormat(String answerFormat) {
        format = answerFormat;
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clear() {
        REQUESTS.clear();
    }

    /**
     * Answers one request on the connection, then closes it. The request line holds the full URL,
     * as a client sends it to a proxy; it is taken as it comes, braces and all.
     */
    private static void serve(Socket socket) {
        // Answers one request per connection and closes it, while HTTP/1.1 servers normally keep
        // connections open for further requests.
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            // Only Content-Length sets how much body is read. A chunked body, which an HTTP/1.1
            // server must decode, is read as empty here.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            Request request = new Request(requestLine[0], requestLine[1], body);
            System.out.println("[ad-server] " + request);
            REQUESTS.add(request);
            // Routing looks at the path alone, so the host and method make no difference; for
            // example, /api/v2 on any host gets an ad-engine decision.
            String path = request.url.replaceFirst("^http://[^/]*", "").replaceFirst("\\?.*$", "");
            OutputStream out = connection.getOutputStream();
            try {
                if (path.equals("/rtb/c1exchange")) {
                    if ("error".equals(format)) {
                        send(out, 500, "text/plain", "error");
                    } else {
                        String answer = bid(request.json());
                        send(out, answer == null ? 204 : 200, "application/json", answer);
                    }
                } else if (path.equals("/api/v2")) {
                    send(out, 200, "application/json", decision(request.json()));
                } else if (SIZE.matcher(path).find()) {
                    send(out, 200, "image/png", png(path));
                } else {
                    send(out, 200, "text/plain", "OK");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(out, 400, "text/plain", String.valueOf(e));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(OutputStream out, int status, String type, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0]
                : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        // Every status below 300 gets the phrase OK and every other status gets Error, instead of
        // the standard phrases such as No Content or Internal Server Error.
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\nConnection: close\r\n"
                + (status == 204 ? "" : "Content-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n") + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /**
     * One bid for the first imp that can take the configured format, or null for none.
     */
    private static String bid(JsonObject bidRequest) {
        String answerFormat = format;
        String wanted = answerFormat.equals("install") || answerFormat.equals("content") ? "native"
                : answerFormat.equals("video") ? "video"
                : answerFormat.equals("banner") || answerFormat.equals("script") ? "banner" : "nothing";
        String requestId = bidRequest.get("id").getAsString();
        String tag = "?bid=" + requestId;
        // Only the first imp that carries the wanted object gets a bid, whereas an OpenRTB
        // response may carry bids for several imps.
        for (JsonElement element : bidRequest.getAsJsonArray("imp")) {
            JsonObject imp = element.getAsJsonObject();
            if (!imp.has(wanted)) {
                continue;
            }
            JsonObject offer = imp.getAsJsonObject(wanted);
            String adm;
            if (wanted.equals("native")) {
                adm = nativeAd(new JsonParser().parse(offer.get("request").getAsString()).getAsJsonObject(), answerFormat, tag);
            } else if (answerFormat.equals("video")) {
                // Each video bid has a fixed duration of 00:00:05 and a single media file,
                // whatever the request asks for.
                adm = "<VAST version=\"3.0\"><Ad id=\"" + requestId + "\"><InLine><AdTitle>Video ad</AdTitle><Creatives><Creative><Linear>"
                        + "<Duration>00:00:05</Duration><MediaFiles><MediaFile type=\"video/mp4\" width=\"" + offer.get("w")
                        + "\" height=\"" + offer.get("h") + "\">http://pixel.example/video.mp4</MediaFile></MediaFiles>"
                        + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
            } else if (answerFormat.equals("script")) {
                adm = "<div id=\"ad\">Script ad " + offer.get("w") + "x" + offer.get("h") + "</div><script>document.getElementById('ad').title='"
                        + requestId + "';</script>";
            } else {
                JsonObject banner = new JsonObject();
                banner.addProperty("imageUrl", "http://pixel.example/img/" + offer.get("w") + "x" + offer.get("h") + ".png");
                banner.addProperty("clickUrl", "http://offers.example/click" + tag);
                JsonObject trackers = new JsonObject();
                trackers.addProperty("impressionUrl", "http://tracker.example:8080/impression" + tag);
                trackers.addProperty("deliveryUrl", "http://tracker.example:8080/delivery" + tag);
                JsonObject bannerAd = new JsonObject();
                bannerAd.add("banner", banner);
                bannerAd.add("trackers", trackers);
                adm = bannerAd.toString();
            }
            JsonObject bid = new JsonObject();
            bid.addProperty("id", "bid-" + requestId);
            bid.addProperty("impid", imp.get("id").getAsString());
            // The price is always 1.5, whatever the request holds.
            bid.addProperty("price", 1.5);
            bid.addProperty("adm", adm);
            JsonObject ext = new JsonObject();
            ext.addProperty("format", answerFormat.equals("script") ? "banner" : answerFormat);
            bid.add("ext", ext);
            JsonArray bids = new JsonArray();
            bids.add(bid);
            JsonObject seatBid = new JsonObject();
            seatBid.add("bid", bids);
            JsonArray seatBids = new JsonArray();
            seatBids.add(seatBid);
            JsonObject response = new JsonObject();
            response.addProperty("id", requestId);
            response.add("seatbid", seatBids);
            return response.toString();
        }
        return null;
    }

    /**
     * A native response that answers each requested asset under its id.
     */
    private static String nativeAd(JsonObject nativeRequest, String answerFormat, String tag) {
        JsonArray assets = new JsonArray();
        for (JsonElement element : nativeRequest.getAsJsonObject("native").getAsJsonArray("assets")) {
            JsonObject requested = element.getAsJsonObject();
            JsonObject asset = new JsonObject();
            asset.add("id", requested.get("id"));
            JsonObject value = new JsonObject();
            if (requested.has("title")) {
                value.addProperty("text", "Title of the " + answerFormat + " ad");
                asset.add("title", value);
            } else if (requested.has("img")) {
                JsonObject img = requested.getAsJsonObject("img");
                value.addProperty("url", "http://pixel.example/img/" + img.get("w") + "x" + img.get("h") + ".png");
                asset.add("img", value);
            } else if (requested.has("data")) {
                value.addProperty("value", dataValue(requested.getAsJsonObject("data").get("type").getAsInt(), answerFormat));
                asset.add("data", value);
            } else {
                continue;
            }
            assets.add(asset);
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", "http://offers.example/click" + tag);
        JsonArray impTrackers = new JsonArray();
        impTrackers.add("http://tracker.example:8080/imp" + tag);
        JsonObject nativeAd = new JsonObject();
        nativeAd.add("assets", assets);
        nativeAd.add("link", link);
        nativeAd.add("imptrackers", impTrackers);
        JsonObject wrapper = new JsonObject();
        wrapper.add("native", nativeAd);
        return wrapper.toString();
    }

    private static String dataValue(int type, String answerFormat) {
        switch (type) {
            case 1:
                return "Sponsor of the " + answerFormat + " ad";
            case 2:
                return "Body of the " + answerFormat + " ad";
            case 3:
                return "4.5";
            case 6:
                return "$1.99";
            case 7:
                return "$0.99";
            case 12:
                return answerFormat.equals("install") ? "Install" : "Read more";
            default:
                return "data " + type;
        }
    }

    /**
     * The ad engine's answer: a decision under the div name of the first placement.
     */
    private static String decision(JsonObject adRequest) {
        JsonObject placement = adRequest.getAsJsonArray("placements").get(0).getAsJsonObject();
        String site = "?network=" + placement.get("networkId") + "&site=" + placement.get("siteId");
        JsonObject data = new JsonObject();
        data.addProperty("imageUrl", "http://pixel.example/img/300x250.png");
        JsonObject content = new JsonObject();
        content.add("data", data);
        JsonArray contents = new JsonArray();
        contents.add(content);
        JsonObject decision = new JsonObject();
        decision.addProperty("clickUrl", "http://engine.adzerk.net/r" + site);
        decision.addProperty("impressionUrl", "http://engine.adzerk.net/i.gif" + site);
        decision.add("contents", contents);
        JsonObject decisions = new JsonObject();
        if (!format.equals("none")) {
            decisions.add(placement.get("divName").getAsString(), decision);
        }
        JsonObject response = new JsonObject();
        response.add("decisions", decisions);
        return response.toString();
    }

    /**
     * A solid-colour PNG of the size that the path names.
     */
    private static byte[] png(String path) throws IOException {
        Matcher size = SIZE.matcher(path);
        size.find();
        BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1E88E5));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
