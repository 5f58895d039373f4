package com.renlavio.server;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

/**
 * Starts the whole server once for all tests, as RenlavioServerApplication does, on a database
 * (renlavio_test), a root path and ports (92xx) of its own, so the tests can run beside a running
 * server. The properties file is conf/server.properties with the ports moved from 91xx to 92xx.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "agent.server-property-file=" + ServerTestSupport.PROPS,
        "agent.root-path=" + ServerTestSupport.ROOT,
        "agent.db-name=renlavio_test"})
public abstract class ServerTestSupport {
    public static final String PROPS = "target/test-server.properties";
    public static final String ROOT = "target/test-root";

    static {
        try {
            FileSystemUtils.deleteRecursively(new File(ROOT));
            String props = Files.readString(Path.of("conf/server.properties"), StandardCharsets.UTF_8);
            Files.writeString(Path.of(PROPS), props.replaceAll("(?m)_PORT=91", "_PORT=92"), StandardCharsets.UTF_8);
            try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "")) {
                con.createStatement().execute("DROP DATABASE IF EXISTS renlavio_test");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected JdbcTemplate jdbc;

    protected void addMember(String id, String accessKey) {
        jdbc.update("INSERT INTO TB_MEMBER (MBER_ID, ACCESS_KEY, MBER_STTUS) VALUES (?, ?, 'Y')", id, accessKey);
        jdbc.update("INSERT INTO TB_MEMBER_CONFIG (MBER_ID) VALUES (?)", id);
    }

    /** Sets one key of the server properties file, replacing the file at once as it is re-read every second. */
    protected static void setProperty(String key, String value) throws Exception {
        Path tmp = Path.of(PROPS + ".tmp");
        String props = Files.readString(Path.of(PROPS), StandardCharsets.UTF_8);
        Files.writeString(tmp, props.replaceAll("(?m)^" + Pattern.quote(key) + "=.*$", key + "=" + value), StandardCharsets.UTF_8);
        Files.move(tmp, Path.of(PROPS), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    protected static boolean listens(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("localhost", port), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Polls every 200 ms until the condition holds or the seconds run out. */
    protected static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(200);
        }
        return condition.getAsBoolean();
    }
}
