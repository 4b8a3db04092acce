// Stand-in for the app's backend server (not the real backend). It serves the REST resources under /api/
// and the socket.io chat socket on 127.0.0.1, port 80 (http) and 443 (https, with a certificate for every
// host name in the hosts file), keeping everything in memory. Tests call BackendServer.start() and
// BackendServer.stop(); on its own it runs through main (see the usage there).
package com.zenratec.loom.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.CancelableScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.netty.channel.ChannelPipeline;

public class BackendServer {

    /** Password of the key store and the trust store the stand-in makes. */
    public static final String STORE_PASSWORD = "changeit";

    private static final List<SocketIOServer> running = new ArrayList<>();
    /** While true the chat socket is unreachable: connected clients are dropped and new ones refused. */
    private static volatile boolean socketDown;

    /**
     * Starts the stand-in with the settings from system properties: stub.data (data file, default
     * stubs/backend/data.json), stub.http.port (80), stub.https.port (443), stub.tls.dir (target/stub-tls),
     * jdk.net.hosts.file (stubs/hosts: the host names the certificate names).
     */
    public static synchronized void start() throws IOException {
        start(new File(System.getProperty("stub.data", "stubs/backend/data.json")),
                Integer.getInteger("stub.http.port", 80), Integer.getInteger("stub.https.port", 443),
                new File(System.getProperty("stub.tls.dir", "target/stub-tls")),
                new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")));
    }

    /** Starts with fresh data; a port of 0 or less leaves that one out. */
    public static synchronized void start(File data, int httpPort, int httpsPort, File tlsDir, File hosts) throws IOException {
        stop();
        Store store = new Store(data);
        ChatSocket chat = new ChatSocket(store);
        chat.api = new Api(store, chat, false);
        try {
            if (httpPort > 0) running.add(server(chat, new Api(store, chat, false), httpPort, null));
            if (httpsPort > 0) running.add(server(chat, new Api(store, chat, true), httpsPort, keyStore(tlsDir, hosts)));
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    /** Takes the chat socket down (its clients are disconnected, new ones refused) or brings it back; REST stays up. */
    public static synchronized void setSocketDown(boolean down) {
        socketDown = down;
        if (down) for (SocketIOServer s : running) for (com.corundumstudio.socketio.SocketIOClient c : s.getAllClients()) c.disconnect();
    }

    public static synchronized void stop() {
        socketDown = false;
        for (SocketIOServer s : running) s.stop();
        running.clear();
    }

    private static SocketIOServer server(ChatSocket chat, Api api, int port, File keyStore) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        config.setMaxFramePayloadLength(1024 * 1024);
        config.setHttpCompression(false);
        config.setWebsocketCompression(false);
        config.setAuthorizationListener(data -> !socketDown && chat.authorized(data.getSingleUrlParam("api_key")));
        if (keyStore != null) {
            config.setKeyStore(new FileInputStream(keyStore));
            config.setKeyStorePassword(STORE_PASSWORD);
            config.setKeyStoreFormat("PKCS12");
            config.setSSLProtocol("TLSv1.2");
        }
        SocketIOServer server = new SocketIOServer(config);
        releaseDefaultPipeline(server);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // the REST resources answer before socket.io sees the request
                pipeline.addBefore(SocketIOChannelInitializer.PACKET_HANDLER, "api", api);
            }
        });
        chat.attach(server);
        try {
            server.start();
        } catch (Exception e) {
            // a port in use comes as a BindException, which netty throws undeclared
            server.stop();
            throw new IOException("Backend stand-in can't listen on 127.0.0.1:" + port, e);
        }
        return server;
    }

    /** The pipeline factory that ours replaces made a timer; it is stopped here rather than left to the garbage collector. */
    private static void releaseDefaultPipeline(SocketIOServer server) {
        try {
            Field factory = SocketIOServer.class.getDeclaredField("pipelineFactory");
            Field scheduler = SocketIOChannelInitializer.class.getDeclaredField("scheduler");
            factory.setAccessible(true);
            scheduler.setAccessible(true);
            ((CancelableScheduler) scheduler.get(factory.get(server))).shutdown();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key store (keystore.p12) with a certificate for every host name of the hosts file, and the
     * trust store (truststore.p12) that trusts it, made with the JDK's keytool when missing or older than
     * the hosts file. The test JVM trusts it through -Djavax.net.ssl.trustStore=<dir>/truststore.p12.
     */
    public static synchronized File keyStore(File dir, File hosts) throws IOException {
        File keyStore = new File(dir, "keystore.p12"), trustStore = new File(dir, "truststore.p12");
        if (keyStore.exists() && trustStore.exists() && keyStore.lastModified() >= hosts.lastModified()) return keyStore;
        dir.mkdirs();
        keyStore.delete();
        trustStore.delete();
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words.length > 1) names.addAll(Arrays.asList(words).subList(1, words.length));
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) san.append(",dns:").append(n);
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        File cert = new File(dir, "stub.crt");
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Backend stand-in", "-ext", san.toString(), "-keystore", keyStore.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", keyStore.getPath(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        return keyStore;
    }

    private static void run(String... command) throws IOException {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = p.getInputStream().read(buffer)) > 0; ) out.write(buffer, 0, n);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /**
     * Runs the stand-in until it is stopped:
     * java -Djdk.net.hosts.file=stubs/hosts -cp <test class path> com.zenratec.loom.stub.BackendServer
     * [data file] [http port] [https port] [tls dir]
     */
    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/backend/data.json");
        int http = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stub.http.port", 80);
        int https = args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("stub.https.port", 443);
        String tls = args.length > 3 ? args[3] : System.getProperty("stub.tls.dir", "target/stub-tls");
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        start(new File(data), http, https, new File(tls), hosts);
        System.out.println("Backend stand-in on 127.0.0.1:" + http + " (http) and :" + https + " (https); trust store "
                + new File(tls, "truststore.p12").getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        Thread.currentThread().join();
    }
}
