/*
 * Stand-in for the app's web services (not app code): one HTTPS server on 127.0.0.1:443 answers
 * for every host name the app uses (see ../../hosts and ../../tls.sh). Its state is seeded from
 * seed.json; every reply is computed from that state and the request. Started once per JVM by
 * the tests and by the start command.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInServer {

    /** One SOAP operation: the request's MRREQ fields in, the reply's JSON out. */
    public interface Operation {
        JSONObject handle(Map<String, String> request) throws Exception;
    }

    /** The seeded, then changed, state: members, news, services, transactions, ... */
    public final JSONObject state;
    final Map<String, Operation> operations = new HashMap<>();

    private StandInServer(JSONObject state) {
        this.state = state;
        HostOperations.register(this);
        NpOperations.register(this);
        UtilityOperations.register(this);
        ReportOperations.register(this);
        WalletOperations.register(this);
        AepsOperations.register(this);
        MemberOperations.register(this);
    }

    /**
     * Starts the server once per JVM, from the paths the build passes as system properties. The
     * flag is a system property because each Robolectric sandbox loads this class anew.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("standin.running") == null) {
            start(System.getProperty("standin.seed"), System.getProperty("standin.keystore"));
            System.setProperty("standin.running", "true");
        }
    }

    public static StandInServer start(String seedPath, String keystorePath) throws Exception {
        StandInServer server = new StandInServer(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("stand-in server listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String reply;
            int status = 200;
            try {
                String path = exchange.getRequestURI().getPath().toLowerCase();
                reply = path.endsWith("aeps1service.ashx")
                        ? AepsOperations.serve(this, exchange.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8))
                        : soap(body);
            } catch (Exception e) {
                status = 500;
                reply = fault(e.toString());
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Finds the operation by the SOAP Body's element; its text is the MRREQ request. */
    private String soap(byte[] body) throws Exception {
        Element bodyElement = firstChild(parse(body).getElementsByTagNameNS("*", "Body").item(0));
        String name = bodyElement.getLocalName();
        Operation operation = operations.get(name);
        if (operation == null) {
            throw new IllegalArgumentException("unknown operation " + name);
        }
        Map<String, String> request = new LinkedHashMap<>();
        String text = bodyElement.getTextContent().trim();
        if (text.startsWith("<")) {
            for (Node n = parse(text.getBytes(StandardCharsets.UTF_8)).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                        if (f instanceof Element) request.put(f.getNodeName(), f.getTextContent());
                    }
                }
            }
        }
        JSONObject reply = operation.handle(request);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result><![CDATA[" + reply
                + "]]></" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    private static String fault(String reason) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><soap:Fault>"
                + "<soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                + reason.replace("&", "&amp;").replace("<", "&lt;") + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static org.w3c.dom.Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element firstChild(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    /** Writes a line to the stand-in's log (standard output, and the file -Dstandin.log names). */
    static synchronized void log(String line) {
        System.out.println("stand-in: " + line);
        String file = System.getProperty("standin.log");
        if (file == null) return;
        try {
            Files.write(Paths.get(file), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** {"MRRESP":{"STCODE":code,"STMSG":message}} */
    public static JSONObject mrresp(String code, Object message) throws Exception {
        return new JSONObject().put("MRRESP", new JSONObject().put("STCODE", code).put("STMSG", message));
    }
}
