// Stands in for the other party of the plug-in's crypto jobs (the portal's page or the PC client behind a
// scanned QR code): it encrypts data to the user's encryption certificate, SM2 with plain BouncyCastle,
// PKCS#7 in the one EnvelopedData format the token stand-in also makes (TestCa.envelope).
package host;

import java.security.SecureRandom;
import java.util.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Hex;
import stubs.token.TestCa;

/** Ciphertexts for a certificate given as Base64 DER, in the formats the plug-in's jobs take. */
public final class Peer {
    private static final SecureRandom RND = new SecureRandom();

    private Peer() {
    }

    /**
     * Encrypts text (UTF-8) to cert: kind "hex" gives hex 04||C1||C3||C2 (decryptSM2), "pc" Base64
     * 04||C1||C2||C3 (the PC client's form, QR types 03/12 and 05), "p7" Base64 of a CMS EnvelopedData.
     */
    public static String encrypt(String kind, String cert, String text) throws Exception {
        byte[] plain = text.getBytes("UTF-8");
        X509CertificateHolder to = new X509CertificateHolder(Base64.getMimeDecoder().decode(cert));
        switch (kind) {
            case "hex": return Hex.toHexString(sm2(to, plain, SM2Engine.Mode.C1C3C2));
            case "pc": return Base64.getEncoder().encodeToString(sm2(to, plain, SM2Engine.Mode.C1C2C3));
            case "p7": return Base64.getEncoder().encodeToString(TestCa.envelope(to, plain));
            default: throw new IllegalArgumentException("kind " + kind);
        }
    }

    private static byte[] sm2(X509CertificateHolder to, byte[] plain, SM2Engine.Mode mode) throws Exception {
        SM2Engine engine = new SM2Engine(mode);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(to.getSubjectPublicKeyInfo()), RND));
        return engine.processBlock(plain, 0, plain.length);
    }
}
