// Stand-in for the native token library's persistent store (libwtxtgm's token database file):
// a java.util.Properties text file, every byte value stored as hex. See ShadowWTXTImplementation.
package stubs.token;

import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

final class TokenFile {
    final File file;
    private final Properties p = new Properties();

    TokenFile(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
    }

    /** Written to a temporary file first, then moved over the token file. */
    synchronized void save() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, "token");
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    String get(String key) {
        return p.getProperty(key);
    }

    void put(String key, String value) {
        if (value == null) p.remove(key);
        else p.setProperty(key, value);
    }

    int getInt(String key, int def) {
        String v = p.getProperty(key);
        return v == null ? def : Integer.parseInt(v);
    }

    void putInt(String key, int value) {
        p.setProperty(key, Integer.toString(value));
    }

    byte[] bytes(String key) {
        String v = p.getProperty(key);
        return v == null ? null : Hex.decode(v);
    }

    void putBytes(String key, byte[] value) {
        put(key, value == null ? null : Hex.toHexString(value));
    }

    /** Removes every key that starts with one of the prefixes. */
    synchronized void removePrefixes(String... prefixes) {
        for (String k : p.stringPropertyNames()) {
            for (String prefix : prefixes) {
                if (k.startsWith(prefix)) p.remove(k);
            }
        }
    }

    synchronized java.util.Set<String> keys() {
        return p.stringPropertyNames();
    }
}
