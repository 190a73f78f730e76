/*
 * A stand-in for Twitter's REST (API v1) and OAuth 1.0a servers, answering the calls
 * twitter4j 2.2.6 makes. For local runs and tests only: binds 127.0.0.1, keeps all in memory.
 */
package com.nordavik.lpsense.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class TwitterStubServer {
    private static final Pattern IMAGE = Pattern.compile("GET /images/(\\d+)\\.png");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private record Account(long id, String screenName) {}
    private record Token(String secret, Account account, String callback, String verifier) {}
    private record Item(long id, Account from, Account to, String text, Instant created) {}

    private final String consumerKey;
    private final String consumerSecret;
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final List<Item> items = new ArrayList<>(); // statuses (to == null) and direct messages
    private long lastId = 1000;

    /** Starts serving on 127.0.0.1:port. */
    public TwitterStubServer(int port, String consumerKey, String consumerSecret) throws IOException {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Finds or creates the account and issues it a new access token: {token, secret}. */
    public synchronized String[] createAccount(String screenName) {
        Account account = account(screenName);
        String[] issued = {account.id() + "-" + randomHex(), randomHex()};
        accessTokens.put(issued[0], new Token(issued[1], account, null, null));
        return issued;
    }

    /** Arguments: [port [consumerKey consumerSecret]], default 47113 stub-key stub-secret. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47113;
        new TwitterStubServer(port, args.length > 2 ? args[1] : "stub-key", args.length > 2 ? args[2] : "stub-secret");
        System.out.println("Twitter stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        byte[] picture = null;
        try {
            synchronized (this) {
                String call = ex.getRequestMethod() + " " + path;
                Matcher image = IMAGE.matcher(call);
                // pictures are fetched unsigned, as a browser fetches them
                picture = image.matches() ? picture(Long.parseLong(image.group(1))) : null;
                body = picture != null ? "" : route(ex, call);
            }
        } catch (Exception e) {
            code = e instanceof SecurityException ? 401 : e instanceof NoSuchElementException ? 404 : 400;
            body = "{\"error\":" + quote(String.valueOf(e.getMessage())) + ",\"request\":" + quote(path) + "}";
        }
        ex.getResponseHeaders().set("Content-Type", picture != null ? "image/png"
                : code < 400 && path.startsWith("/oauth/") ? "text/plain" : "application/json");
        byte[] bytes = picture != null ? picture : body == null ? new byte[0] : body.getBytes(UTF_8);
        ex.sendResponseHeaders(body == null ? 302 : code, body == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Body, or null to redirect. SecurityException means 401, NoSuchElementException 404, others 400. */
    private String route(HttpExchange ex, String call) throws Exception {
        // query, form and OAuth header parameters, sorted as the signature needs them
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery(), new TreeMap<>());
        parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        String header = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        parseForm(header.replaceFirst("^OAuth ", "").replaceAll("[\"\\s]", "").replace(',', '&'), p);
        String token = p.get("oauth_token");
        if (call.equals("GET /oauth/authorize")) {
            // stands in for the user approving the app in a browser
            Token request = requestTokens.get(token);
            if (request == null) {
                throw new SecurityException("Invalid request token");
            }
            String verifier = randomHex();
            // Approves at once as the account named by screen_name, or stub_user if none is given,
            // with no sign-in page as Twitter would show.
            Account a = account(p.getOrDefault("screen_name", "stub_user"));
            requestTokens.put(token, new Token(request.secret(), a, request.callback(), verifier));
            ex.getResponseHeaders().set("Location", request.callback() + (request.callback().contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            return null;
        }
        if (!consumerKey.equals(p.get("oauth_consumer_key"))) {
            throw new SecurityException("Invalid consumer key");
        }
        if (call.equals("POST /oauth/request_token")) {
            checkSignature(ex, p, "");
            String[] issued = {randomHex(), randomHex()};
            requestTokens.put(issued[0], new Token(issued[1], null, p.get("oauth_callback"), null));
            return "oauth_token=" + issued[0] + "&oauth_token_secret=" + issued[1] + "&oauth_callback_confirmed=true";
        }
        if (call.equals("POST /oauth/access_token")) {
            Token request = requestTokens.get(token);
            if (request == null || request.verifier() == null) {
                throw new SecurityException("Invalid / expired Token");
            }
            checkSignature(ex, p, request.secret());
            if (!request.verifier().equals(p.get("oauth_verifier"))) {
                throw new SecurityException("Invalid oauth_verifier");
            }
            requestTokens.remove(token);
            Account a = request.account();
            String[] issued = createAccount(a.screenName());
            return "oauth_token=" + issued[0] + "&oauth_token_secret=" + issued[1]
                    + "&user_id=" + a.id() + "&screen_name=" + a.screenName();
        }
        Token access = accessTokens.get(token);
        if (access == null) {
            throw new SecurityException("Could not authenticate you.");
        }
        checkSignature(ex, p, access.secret());
        Account me = access.account();
        switch (call) {
            case "GET /account/verify_credentials.json":
                return user(me);
            case "POST /statuses/update.json":
                // Any non-null text is stored. There is no 140-character limit and no duplicate
                // check, both of which Twitter enforces.
                return status(add(me, null, p.get("status")));
            case "GET /statuses/home_timeline.json":
                // With no follows here, the home timeline holds every account's statuses, not only
                // those of the user and the accounts they follow.
                return page(p, s -> s.to() == null, this::status);
            case "GET /statuses/mentions.json": {
                Pattern mention = Pattern.compile("(?i)@" + Pattern.quote(me.screenName()) + "(?!\\w)");
                return page(p, s -> s.to() == null && mention.matcher(s.text()).find(), this::status);
            }
            case "GET /direct_messages.json":
                return page(p, m -> m.to() == me, this::message);
            case "POST /direct_messages/new.json": {
                // The recipient need not follow the sender, which Twitter requires.
                Account to = accounts.values().stream()
                        .filter(a -> String.valueOf(a.id()).equals(p.get("user_id"))
                                || a.screenName().equalsIgnoreCase(p.get("screen_name")))
                        .findFirst().orElseThrow(() -> new NoSuchElementException("No such recipient"));
                return message(add(me, to, p.get("text")));
            }
            default:
                throw new NoSuchElementException("Sorry, that page does not exist");
        }
    }

    /** Checks the HMAC-SHA1 signature. */
    private void checkSignature(HttpExchange ex, Map<String, String> p, String tokenSecret) throws Exception {
        // Only the signature is checked. oauth_timestamp and oauth_nonce are taken as given,
        // whereas Twitter rejects stale timestamps and reused nonces.
        Map<String, String> signed = new TreeMap<>(p);
        String signature = signed.remove("oauth_signature");
        StringJoiner params = new StringJoiner("&");
        signed.forEach((k, v) -> params.add(encode(k) + "=" + encode(v)));
        String url = "http://" + ex.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT) + ex.getRequestURI().getRawPath();
        String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(params.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(UTF_8), "HmacSHA1"));
        if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))).equals(signature)) {
            throw new SecurityException("Incorrect signature");
        }
    }

    /** Newest first, honouring since_id, count and page. */
    private String page(Map<String, String> p, Predicate<Item> keep, Function<Item, String> json) {
        // max_id is ignored here, unlike Twitter.
        long since = Long.parseLong(p.getOrDefault("since_id", "0"));
        long count = Math.min(200, Long.parseLong(p.getOrDefault("count", "20")));
        long skip = (Long.parseLong(p.getOrDefault("page", "1")) - 1) * count;
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (int i = items.size() - 1, n = 0; i >= 0 && n < count; i--) {
            Item item = items.get(i);
            if (item.id() > since && keep.test(item) && skip-- <= 0) {
                out.add(json.apply(item));
                n++;
            }
        }
        return out.toString();
    }

    private Item add(Account from, Account to, String text) {
        items.add(new Item(++lastId, from, to, Objects.requireNonNull(text, "Missing text"), Instant.now()));
        return items.get(items.size() - 1);
    }

    /** A small PNG of one colour taken from the account's id. */
    private byte[] picture(long id) throws IOException {
        if (accounts.values().stream().noneMatch(a -> a.id() == id)) {
            throw new NoSuchElementException("No such user");
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Long.hashCode(id * 0x9E3779B97F4A7C15L) & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Account account(String screenName) {
        return accounts.computeIfAbsent(screenName.toLowerCase(Locale.ROOT),
                k -> new Account(++lastId, screenName));
    }

    private String user(Account a) {
        return "{\"id\":" + a.id() + ",\"name\":" + quote(a.screenName()) + ",\"screen_name\":" + quote(a.screenName())
                + ",\"profile_image_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + a.id() + ".png\"}";
    }

    private String status(Item s) {
        return head(s) + ",\"user\":" + user(s.from()) + "}";
    }

    private String message(Item m) {
        return head(m) + ",\"sender_id\":" + m.from().id() + ",\"recipient_id\":" + m.to().id()
                + ",\"sender_screen_name\":" + quote(m.from().screenName())
                + ",\"recipient_screen_name\":" + quote(m.to().screenName())
                + ",\"sender\":" + user(m.from()) + ",\"recipient\":" + user(m.to()) + "}";
    }

    /** Fields shared by statuses and messages; Twitter escaped &, < and > in text. */
    private static String head(Item i) {
        String text = i.text().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "{\"id\":" + i.id() + ",\"created_at\":\"" + DATE.format(i.created()) + "\",\"text\":" + quote(text);
    }

    private static Map<String, String> parseForm(String form, Map<String, String> into) {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return into;
    }

    /** OAuth percent-encoding (RFC 3986). */
    private static String encode(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
