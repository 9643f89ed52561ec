// Stand-in for the maker's promo dispatch server (http://www.promo-dispatch.example/promo/dispatch.cgi):
// a small local server, reached through a hosts file mapping that host to 127.0.0.1; written from
// this app's callers (util/PromoMessageChecker).
package promo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * GET /promo/dispatch.cgi?code=PROVIDE answers the held message ("code;headline") as text/plain;
 * any other code is recorded as acknowledged and answered "OK".
 */
public class PromoDispatchServer extends NanoHTTPD {
    private final List<String> acknowledged = new CopyOnWriteArrayList<>();
    private volatile String message;

    public PromoDispatchServer(int port, String message) {
        super(port);
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The acknowledged codes, in arrival order. */
    public List<String> acknowledged() {
        return acknowledged;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!"/promo/dispatch.cgi".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        List<String> codes = session.getParameters().get("code");
        if (codes == null || codes.isEmpty()) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "No code");
        }
        String code = codes.get(0);
        if ("PROVIDE".equals(code)) {
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, message);
        }
        acknowledged.add(code);
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
    }

    /** Run by hand: PromoDispatchServer [port] [message]; serves until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String message = args.length > 1 ? args[1] : "PROMO1;Try the new version";
        PromoDispatchServer server = new PromoDispatchServer(port, message);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Promo dispatch server on port " + port + ", message: " + message);
        Thread.currentThread().join();
    }
}
