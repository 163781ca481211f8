/*
 * Stand-in for the app's servers (not the real service): makes the local stand-in server's TLS
 * certificate (keytool, a fresh key per build directory; no key is committed), the trust store
 * that holds it and a hosts file that maps every stand-in host name to the loopback address.
 * The build runs it (exec:java, phase process-classes); StandInServer runs it again at start.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Certificates {

    static final String PASSWORD = "standin";
    static final String KEY_STORE = "server.p12";
    static final String TRUST_STORE = "truststore.p12";
    static final String HOSTS = "hosts";
    private static final String NAMES = "certificate-names.txt";

    private Certificates() {
    }

    /**
     * The loopback address the stand-in listens on and the hosts file maps to: the environment's
     * STANDIN_LOOPBACK (another 127.x.y.z, so that several copies can run side by side), else the
     * JVM's loopback address.
     */
    static InetAddress loopback() throws IOException {
        String address = System.getenv("STANDIN_LOOPBACK");
        return address == null || address.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address);
    }

    /** args: the data file, the output folder. */
    public static void main(String[] args) throws Exception {
        ensure(Paths.get(args[0]), Paths.get(args[1]));
    }

    /** Makes the files unless they exist for the same host names. */
    static synchronized void ensure(Path dataFile, Path dir) throws IOException, InterruptedException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> names = State.hostNames(data);
        Files.createDirectories(dir);

        String hosts = loopback().getHostAddress() + " localhost " + String.join(" ", names) + "\n";
        Path hostsFile = dir.resolve(HOSTS);
        if (!Files.exists(hostsFile) || !new String(Files.readAllBytes(hostsFile), StandardCharsets.UTF_8).equals(hosts)) {
            Files.write(hostsFile, hosts.getBytes(StandardCharsets.UTF_8));
        }

        Path namesFile = dir.resolve(NAMES);
        String joined = String.join("\n", names);
        if (Files.exists(dir.resolve(KEY_STORE)) && Files.exists(dir.resolve(TRUST_STORE)) && Files.exists(namesFile)
                && new String(Files.readAllBytes(namesFile), StandardCharsets.UTF_8).equals(joined)) {
            return;
        }
        Files.deleteIfExists(dir.resolve(KEY_STORE));
        Files.deleteIfExists(dir.resolve(TRUST_STORE));
        StringBuilder san = new StringBuilder("SAN=");
        for (String n : names) {
            san.append(san.length() == 4 ? "" : ",").append("dns:").append(n);
        }
        Path crt = dir.resolve("standin.crt");
        keytool(dir, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=Stand-in server", "-ext", san.toString(),
                "-keystore", KEY_STORE, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(dir, "-exportcert", "-rfc", "-alias", "standin", "-keystore", KEY_STORE, "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", crt.getFileName().toString());
        keytool(dir, "-importcert", "-noprompt", "-alias", "standin", "-file", crt.getFileName().toString(),
                "-keystore", TRUST_STORE, "-storetype", "PKCS12", "-storepass", PASSWORD);
        Files.write(namesFile, joined.getBytes(StandardCharsets.UTF_8));
    }

    private static void keytool(Path dir, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + out);
        }
    }
}
