/*
 * Stand-in for every server the code names (account, U8, binding, archive, event collector,
 * download files): one HTTPS process on 443 that dispatches each request by its Host and path to
 * the handler of that part. stubs/server starts and stops it; stubs/hosts maps the hosts here.
 * Usage: StubServer <bind ip> <keystore.p12> <files dir>
 */
package stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** One part's server: says which hosts it answers and answers them. */
    public interface Handler {
        boolean handles(String host);

        void handle(Call call) throws Exception;
    }

    static final List<Handler> HANDLERS = new ArrayList<>();

    static {
        HANDLERS.add(new AccountServer());
        HANDLERS.add(new ArchiveServer());
        HANDLERS.add(new U8Server());
        HANDLERS.add(new BindingServer());
        HANDLERS.add(new EventCollector());
        HANDLERS.add(new FileServer());
    }

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Call.filesDir = new java.io.File(args[2]);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Call call = new Call(exchange);
            try {
                for (Handler handler : HANDLERS) {
                    if (handler.handles(call.host)) {
                        handler.handle(call);
                        break;
                    }
                }
                if (!call.answered) call.send(404, "text/plain", ("no stand-in for " + call.host + call.path).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                if (!call.answered) call.send(500, "text/plain", String.valueOf(e).getBytes());
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on " + ip + ":443");
    }
}
