/*
 * Stand-in for the LAN scanner device: a small eSCL scanner speaking HTTP on a loopback port, for
 * runs and tests only (not compiled into the app). Under the root /eSCL it answers
 * ScannerCapabilities and ScannerStatus with small XML documents, takes a POST to ScanJobs with
 * 201 Created and the Location of a new job, serves the given document as that job's one
 * NextDocument page (404 after it), and ScanImageInfo for the job. Anything else is 404.
 *
 * Start for a run: java stubs/device/scanner/EsclScanner.java <document file> [port]
 */
package scanner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EsclScanner implements AutoCloseable {
    private static final String NAMESPACES = " xmlns:scan=\"http://schemas.hp.com/imaging/escl/2011/05/03\""
            + " xmlns:pwg=\"http://www.pwg.org/schemas/2010/12/sm\"";
    static final String CAPABILITIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<scan:ScannerCapabilities" + NAMESPACES + "><pwg:Version>2.0</pwg:Version>"
            + "<pwg:MakeAndModel>Loopback eSCL scanner</pwg:MakeAndModel></scan:ScannerCapabilities>";
    private static final String STATUS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<scan:ScannerStatus" + NAMESPACES + "><pwg:Version>2.0</pwg:Version>"
            + "<pwg:State>Idle</pwg:State></scan:ScannerStatus>";
    private static final String IMAGE_INFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<scan:ScanImageInfo" + NAMESPACES + "><pwg:JobUri>/eSCL/ScanJobs/%s</pwg:JobUri>"
            + "<scan:ActualWidth>2550</scan:ActualWidth><scan:ActualHeight>3300</scan:ActualHeight>"
            + "</scan:ScanImageInfo>";

    private final HttpServer server;
    private final byte[] document;
    // Job id to whether its one page has been served.
    private final Map<String, Boolean> jobs = new ConcurrentHashMap<>();

    // Port 0 takes a free port.
    public EsclScanner(byte[] document, int port) throws IOException {
        this.document = document;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/eSCL/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/eSCL/".length()).split("/");
        if (method.equals("GET") && path.length == 1 && path[0].equals("ScannerCapabilities")) {
            send(exchange, 200, CAPABILITIES.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.length == 1 && path[0].equals("ScannerStatus")) {
            send(exchange, 200, STATUS.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.length == 1 && path[0].equals("ScanJobs")) {
            String id = UUID.randomUUID().toString();
            jobs.put(id, false);
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port() + "/eSCL/ScanJobs/" + id);
            send(exchange, 201, new byte[0]);
        } else if (method.equals("GET") && path.length == 3 && path[0].equals("ScanJobs")
                && path[2].equals("NextDocument") && jobs.replace(path[1], false, true)) {
            send(exchange, 200, document);
        } else if (method.equals("GET") && path.length == 3 && path[0].equals("ScanJobs")
                && path[2].equals("ScanImageInfo") && jobs.containsKey(path[1])) {
            send(exchange, 200, String.format(IMAGE_INFO, path[1]).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        EsclScanner scanner = new EsclScanner(Files.readAllBytes(Paths.get(args[0])),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("eSCL scanner on 127.0.0.1:" + scanner.port() + ", root eSCL");
    }
}
