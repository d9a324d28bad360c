// Stand-in for the Twitter API, which can't be reached here: an HTTP server on loopback for the
// OAuth sign-in (its authorize page signs in at once, redirecting to the callback with a verifier)
// and status posts. Call pointTwitter4j() before the first TwitterFactory.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import twitter4j.JSONObject;

public class TwitterApiStandIn {
    public record Post(String screenName, String text, byte[] media) {}

    private static final Pattern QUOTED = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final Map<String, String> mCallbacks = new ConcurrentHashMap<>();
    private final Map<String, String> mVerifiers = new ConcurrentHashMap<>();
    private final Map<String, String> mUsers = new ConcurrentHashMap<>();
    private final List<Post> mPosts = new CopyOnWriteArrayList<>();

    /** Starts on the port; 0 takes a free one. */
    public TwitterApiStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<Post> posts() {
        return mPosts;
    }

    public void pointTwitter4j() {
        String base = "http://127.0.0.1:" + port() + "/";
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
    }

    /**
     * OAuth signatures and consumer keys are never checked, unlike Twitter, which rejects a badly
     * signed request; requests are told apart only by path and oauth_token.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = params(ex);
        String token = String.valueOf(params.get("oauth_token"));
        if (path.endsWith("oauth/request_token")) {
            String issued = UUID.randomUUID().toString();
            mCallbacks.put(issued, params.get("oauth_callback"));
            // Every token secret is the fixed s, where Twitter issues a random one.
            send(ex, 200, "oauth_token=" + issued + "&oauth_token_secret=s");
        } else if (path.endsWith("oauth/authorize") && mCallbacks.containsKey(token)) {
            String verifier = UUID.randomUUID().toString();
            mVerifiers.put(token, verifier);
            ex.getResponseHeaders().set("Location",
                    mCallbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(ex, 302, "");
        } else if (path.endsWith("oauth/access_token")) {
            if (!String.valueOf(mVerifiers.remove(token)).equals(params.get("oauth_verifier"))) {
                send(ex, 401, "");
                return;
            }
            String access = UUID.randomUUID().toString();
            // Names count sign-ins, player1, player2 and so on, so each sign-in gets a new user,
            // unlike Twitter.
            String screenName = "player" + (mUsers.size() + 1);
            mUsers.put(access, screenName);
            send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=s&screen_name=" + screenName);
        } else if (path.matches(".*/statuses/update(_with_media)?\\.json") && mUsers.containsKey(token)) {
            Post post = new Post(mUsers.get(token), params.get("status"), media(params.get("media[]")));
            if (mPosts.stream().anyMatch(p -> p.screenName().equals(post.screenName()) && p.text().equals(post.text()))) {
                send(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
                return;
            }
            mPosts.add(post);
            // The reply holds only id, text and created_at, where Twitter's status also carries
            // the user and much more.
            send(ex, 200, new JSONObject().put("id", mPosts.size()).put("text", post.text()).put("created_at",
                    new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date())).toString());
        } else {
            send(ex, 401, "");
        }
    }

    private static byte[] media(String latin1) {
        return latin1 == null ? null : latin1.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Query, OAuth header and body parameters; multipart ones but status stay ISO-8859-1. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        for (Matcher m = QUOTED.matcher(auth); m.find(); ) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String encoded = ex.getRequestURI().getRawQuery() + "&" + (type.startsWith("multipart") ? "" : body);
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (type.startsWith("multipart")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = QUOTED.matcher(part);
                if (head >= 0 && name.find() && name.start() < head) {
                    String value = part.substring(head + 4, part.length() - 2);
                    params.put(name.group(2), name.group(2).equals("status")
                            ? new String(media(value), StandardCharsets.UTF_8) : value);
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
