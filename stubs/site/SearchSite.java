// Stand-in for the ads site's search pages, which can't be reached here: an HTTPS server on
// 127.0.0.1:443, where stubs/hosts sends the site's host. It answers the searches that Recherche
// sends with a page of the matching listings of stubs/listings.txt, newest first, one
// <img class="lazy" ...> line each, read again at each request.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class SearchSite {
    /** /fr/region/type-à_vendre, or /fr/region/type/keyword--à_vendre. */
    private static final Pattern SEARCH = Pattern.compile("/fr/([^/]+)/([^/]+?)(?:/(.+)-)?-à_vendre");

    private static HttpsServer server;

    public static void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", SearchSite::answer);
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Matcher search = SEARCH.matcher(exchange.getRequestURI().getPath());
        if (!search.matches()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String region = search.group(1), type = search.group(2), keyword = search.group(3);
        String query = exchange.getRequestURI().getQuery();
        String cap = query == null ? "" : query.replaceFirst("^mpr=", "");
        StringBuilder page = new StringBuilder("<html><body>\n");
        List<String> listings = Files.readAllLines(Paths.get("stubs/listings.txt"));
        for (int i = listings.size() - 1; i >= 0; i--) {
            // region;type;price;title
            String[] listing = listings.get(i).split(";", 4);
            if (listing.length == 4 && listing[1].equals(type)
                    && (region.equals("maroc") || listing[0].equals(region))
                    && (keyword == null || listing[3].toLowerCase().contains(keyword.toLowerCase()))
                    && (cap.isEmpty() || Integer.parseInt(listing[2]) <= Integer.parseInt(cap))) {
                page.append("<img class=\"lazy\" src=\"\" title=\"").append(listing[3])
                        .append("\" alt=\"").append(listing[3]).append("\">\n");
            }
        }
        byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
