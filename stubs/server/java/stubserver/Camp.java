// Stand-in for the app's own backend (which can't be had here): the training camps (notes/API.md
// D-camp: taskstatus, taskinfo, checkandadd, taskvideos), the team pages the IM kit's Html5Activity
// opens (class notice, class ranking), and the update APK that UpdateService downloads. Camps, their
// teams and tasks are in data.json "camps"; joining is decided from the student's purchase; task
// status comes from the student's stored progress; the APK is built by code from "latestRelease".
package stubserver;

import com.google.gson.*;
import jdk.security.jarsigner.JarSigner;
import stubserver.StubServer.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.cert.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;

final class Camp {
    /** The signer whose key signs the app's releases; other names stand for other keys. */
    static final String RELEASE_SIGNER = "release";

    private final StubServer srv;
    private final Store st;
    /** Signing keys by signer name, made on first use. */
    private static final Map<String, KeyStore.PrivateKeyEntry> SIGNERS = new HashMap<>();

    Camp(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("/apk/*", this::apk);
    }

    // ---------------------------------------------------------------- the update APK

    /** The APK of the latest release: its manifest (package, version) and a v1 (JAR) signature by its signer. */
    private Reply apk(Req r) throws Exception {
        JsonObject rel = st.data.getAsJsonObject("latestRelease");
        String url = rel.get("apkUrl").getAsString();
        if (!url.substring(url.lastIndexOf('/') + 1).equals(r.arg(0))) throw StubServer.refuse(404, "Not Found");
        String signer = rel.has("signer") ? rel.get("signer").getAsString() : RELEASE_SIGNER;
        String versionName = url.replaceAll(".*-([0-9.]+)\\.apk$", "$1");
        byte[] manifest = manifestXml(rel.get("packageName").getAsString(), rel.get("versionCode").getAsInt(), versionName);
        Path unsigned = Files.createTempFile("release", ".zip");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(unsigned))) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(manifest);
                zip.closeEntry();
            }
            KeyStore.PrivateKeyEntry key = signer(signer);
            CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(key.getCertificate()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipFile zip = new ZipFile(unsigned.toFile())) {
                new JarSigner.Builder(key.getPrivateKey(), path).signerName("CERT").digestAlgorithm("SHA-256")
                        .signatureAlgorithm("SHA256withRSA").build().sign(zip, out);
            }
            return StubServer.file("application/vnd.android.package-archive", out.toByteArray());
        } finally {
            Files.deleteIfExists(unsigned);
        }
    }

    /** The DER certificate of a signer (made with its key on first use). */
    static byte[] certificate(String signer) {
        try {
            return signer(signer).getCertificate().getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RSA key and a self-signed X.509 (v1) certificate for CN=signer. */
    private static synchronized KeyStore.PrivateKeyEntry signer(String name) throws Exception {
        KeyStore.PrivateKeyEntry entry = SIGNERS.get(name);
        if (entry != null) return entry;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        byte[] sha256WithRsa = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}), der(0x05));
        byte[] cn = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 0x04, 0x03}),
                der(0x0c, name.getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86_400_000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(now + 3650 * 86_400_000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0x02, new byte[]{1}), sha256WithRsa, cn, validity, cn, keys.getPublic().getEncoded());
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(tbs);
        byte[] signature = sig.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] cert = der(0x30, tbs, sha256WithRsa, der(0x03, bits));
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
        entry = new KeyStore.PrivateKeyEntry(keys.getPrivate(), new java.security.cert.Certificate[]{x509});
        SIGNERS.put(name, entry);
        return entry;
    }

    /** DER: a tag, its length, and the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts) content.writeBytes(p);
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) {
            out.write(n);
        } else {
            int bytes = n < 256 ? 1 : n < 65536 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(n >> (8 * i));
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    /**
     * Android's binary XML for {@code <manifest package=.. android:versionCode=.. android:versionName=..>
     * <application/></manifest>}: a UTF-16 string pool, the resource ids of the android: attributes,
     * and the namespace and element chunks.
     */
    static byte[] manifestXml(String packageName, int versionCode, String versionName) {
        String ns = "http://schemas.android.com/apk/res/android";
        String[] strings = {"versionCode", "versionName", "android", ns, "package", packageName, "manifest", versionName, "application"};
        int[] resIds = {0x0101021b, 0x0101021c};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            le16(pool, strings[i].length());
            for (char c : strings[i].toCharArray()) le16(pool, c);
            le16(pool, 0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int stringsStart = 28 + 4 * strings.length;
        le16(body, 0x0001); le16(body, 28); le32(body, stringsStart + pool.size());
        le32(body, strings.length); le32(body, 0); le32(body, 0); le32(body, stringsStart); le32(body, 0);
        for (int o : offsets) le32(body, o);
        body.writeBytes(pool.toByteArray());
        le16(body, 0x0180); le16(body, 8); le32(body, 8 + 4 * resIds.length);
        for (int id : resIds) le32(body, id);
        node(body, 0x0100, 2, 3);                                               // xmlns:android
        element(body, 6, new int[][]{{3, 0, -1, 0x10, versionCode}, {3, 1, 7, 0x03, 7}, {-1, 4, 5, 0x03, 5}});
        element(body, 8, new int[0][]);
        node(body, 0x0103, -1, 8);                                              // </application>
        node(body, 0x0103, -1, 6);                                              // </manifest>
        node(body, 0x0101, 2, 3);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        le16(xml, 0x0003); le16(xml, 8); le32(xml, 8 + body.size());
        xml.writeBytes(body.toByteArray());
        return xml.toByteArray();
    }

    /** A namespace or end-element chunk: line, no comment, then two string indexes. */
    private static void node(ByteArrayOutputStream out, int type, int first, int second) {
        le16(out, type); le16(out, 16); le32(out, 24); le32(out, 1); le32(out, -1); le32(out, first); le32(out, second);
    }

    /** A start-element chunk; each attribute is {namespace, name, raw value, value type, value}. */
    private static void element(ByteArrayOutputStream out, int name, int[][] attrs) {
        le16(out, 0x0102); le16(out, 16); le32(out, 36 + 20 * attrs.length); le32(out, 1); le32(out, -1);
        le32(out, -1); le32(out, name); le16(out, 20); le16(out, 20); le16(out, attrs.length);
        le16(out, 0); le16(out, 0); le16(out, 0);
        for (int[] a : attrs) {
            le32(out, a[0]); le32(out, a[1]); le32(out, a[2]);
            le16(out, 8); out.write(0); out.write(a[3]); le32(out, a[4]);
        }
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v);
        le16(out, v >> 16);
    }
}
