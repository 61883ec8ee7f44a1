/*
 * Stand-in for the SDK's ad services: the config server (union.adsdk.example) and the stat server
 * (stat.adsdk.example), both over HTTPS on 127.0.0.1:443. Not the real services.
 *
 * Run from the project root: java stubs/AdServer.java DIR
 *   GET /<path>      answers DIR/<path>.json, read anew on each request, or 404 where it is missing;
 *   GET /<path>.log  (the stat paths) answers "ok".
 * Each request is printed and appended to DIR/requests.log as "<Host> <path?query> di=<di header>".
 * Where target/adserver.p12 is missing, keytool makes it (self-signed, both host names). The SDK's
 * JVM resolves the names through stubs/hosts and trusts that keystore (see pom.xml's argLine).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    static final String KEYSTORE = "target/adserver.p12";
    static final char[] PASSWORD = "adserver".toCharArray();

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/config");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> answer(dir, exchange));
        server.start();
        System.out.println("AdServer listening on https://127.0.0.1:443, data in " + dir);
    }

    static void answer(Path dir, HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestHeaders().getFirst("Host") + " " + path
                + (query == null ? "" : "?" + query) + " di=" + exchange.getRequestHeaders().getFirst("di");
        System.out.println(line);
        synchronized (AdServer.class) {
            Files.write(dir.resolve("requests.log"), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        Path file = dir.resolve(path.substring(1) + ".json").normalize();
        byte[] body;
        int status = 200;
        if (path.endsWith(".log")) {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (file.startsWith(dir.normalize()) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static SSLContext sslContext() throws Exception {
        if (!new File(KEYSTORE).exists()) {
            new File(KEYSTORE).getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=union.adsdk.example", "-ext", "SAN=dns:union.adsdk.example,dns:stat.adsdk.example",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE,
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
