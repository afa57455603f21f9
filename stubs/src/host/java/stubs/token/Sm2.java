// Stand-in for the SM2/SM3 algorithms inside the native token library (libwtxtgm), done with
// BouncyCastle's lightweight API: SM2 over sm2p256v1, SM3, the SM3withSM2 signer and verifier
// used for certificates, requests and CMS. See ShadowWTXTImplementation for the byte formats.
package stubs.token;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class Sm2 {
    static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1, X9);
    static final BigInteger N = X9.getN();
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    static final SecureRandom RND = new SecureRandom();

    private Sm2() {
    }

    static BigInteger newPrivateKey() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.valueOf(2)), RND);
    }

    static ECPoint publicKey(BigInteger d) {
        return X9.getG().multiply(d).normalize();
    }

    /** The value right-aligned in len bytes, zeros in front. */
    static byte[] fixed(BigInteger v, int len) {
        return BigIntegers.asUnsignedByteArray(len, v);
    }

    /** A point from two big-endian coordinates of any padding; throws if it is not on the curve. */
    static ECPoint point(byte[] x, byte[] y) {
        ECPoint q = X9.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
        if (!q.isValid()) throw new IllegalArgumentException("not on sm2p256v1");
        return q.normalize();
    }

    /** Public key from raw X||Y (64), 04||X||Y (65), a 132-byte key blob value, or DER SubjectPublicKeyInfo. */
    static ECPoint parsePublic(byte[] b) throws IOException {
        if (b.length == 64) return point(Arrays.copyOf(b, 32), Arrays.copyOfRange(b, 32, 64));
        if (b.length == 65 && b[0] == 4) return X9.getCurve().decodePoint(b).normalize();
        if (b.length == 132) return point(Arrays.copyOfRange(b, 4, 68), Arrays.copyOfRange(b, 68, 132));
        return ((ECPublicKeyParameters) PublicKeyFactory.createKey(SubjectPublicKeyInfo.getInstance(b))).getQ().normalize();
    }

    static ECPoint certKey(X509CertificateHolder cert) throws IOException {
        return parsePublic(cert.getSubjectPublicKeyInfo().getEncoded());
    }

    static SubjectPublicKeyInfo spki(ECPoint q) throws IOException {
        return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(new ECPublicKeyParameters(q, DOMAIN));
    }

    static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] part : parts) d.update(part, 0, part.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) of GM/T 0003. */
    static byte[] z(byte[] id, ECPoint q) {
        int bits = id.length * 8;
        return sm3(new byte[]{(byte) (bits >> 8), (byte) bits}, id,
                fixed(X9.getCurve().getA().toBigInteger(), 32), fixed(X9.getCurve().getB().toBigInteger(), 32),
                fixed(X9.getG().getAffineXCoord().toBigInteger(), 32), fixed(X9.getG().getAffineYCoord().toBigInteger(), 32),
                fixed(q.getAffineXCoord().toBigInteger(), 32), fixed(q.getAffineYCoord().toBigInteger(), 32));
    }

    /** SM2 signature over a given e-value (no Z, no hashing): {r, s}. */
    static BigInteger[] signE(BigInteger d, byte[] eValue) {
        BigInteger e = new BigInteger(1, eValue);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), RND);
            BigInteger x1 = X9.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(N);
            if (r.signum() == 0 || r.add(k).equals(N)) continue;
            BigInteger s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
            if (s.signum() != 0) return new BigInteger[]{r, s};
        }
    }

    static boolean verifyE(ECPoint q, byte[] eValue, BigInteger r, BigInteger s) {
        if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0) return false;
        BigInteger t = r.add(s).mod(N);
        if (t.signum() == 0) return false;
        ECPoint p = X9.getG().multiply(s).add(q.multiply(t)).normalize();
        if (p.isInfinity()) return false;
        return new BigInteger(1, eValue).add(p.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    /** Standard SM2 encryption, output 04 || X || Y || C3 || C2. */
    static byte[] encrypt(ECPoint q, byte[] m) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), RND));
        return engine.processBlock(m, 0, m.length);
    }

    /** Reverse of encrypt; a bad C1 or C3 throws InvalidCipherTextException. */
    static byte[] decrypt(BigInteger d, byte[] c) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(d, DOMAIN));
        try {
            return engine.processBlock(c, 0, c.length);
        } catch (RuntimeException e) {
            throw new InvalidCipherTextException("bad cipher: " + e.getMessage());
        }
    }

    /** 04||X||Y||C3||C2 as GM/T 0009 SEQUENCE { INTEGER x, INTEGER y, OCTET STRING hash, OCTET STRING cipher }. */
    static byte[] asn1Cipher(byte[] c) throws IOException {
        return new DERSequence(new ASN1Encodable[]{new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))),
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))),
                new DEROctetString(Arrays.copyOfRange(c, 65, 97)), new DEROctetString(Arrays.copyOfRange(c, 97, c.length))}).getEncoded();
    }

    static byte[] rawCipher(byte[] der) {
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        byte[] hash = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
        if (seq.size() != 4 || hash.length != 32) throw new IllegalArgumentException("not an SM2 cipher");
        return Arrays.concatenate(new byte[]{4}, fixed(ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue(), 32),
                fixed(ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue(), 32),
                Arrays.concatenate(hash, ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()));
    }

    /** SM4, CBC with the given IV (ECB when iv is null), PKCS#7 padding or none. */
    static BufferedBlockCipher sm4(boolean encrypt, byte[] key, byte[] iv, boolean padded) {
        BlockCipher mode = iv == null ? new SM4Engine() : new CBCBlockCipher(new SM4Engine());
        BufferedBlockCipher c = padded ? new PaddedBufferedBlockCipher(mode, new PKCS7Padding()) : new BufferedBlockCipher(mode);
        c.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
        return c;
    }

    /** Runs the whole input through c, finishing with doFinal (which also resets c). */
    static byte[] crypt(BufferedBlockCipher c, byte[] in, boolean last) throws InvalidCipherTextException {
        byte[] out = new byte[last ? c.getOutputSize(in.length) : c.getUpdateOutputSize(in.length)];
        int n = in.length == 0 ? 0 : c.processBytes(in, 0, in.length, out, 0);
        if (last) n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    static byte[] derSignature(BigInteger r, BigInteger s) throws IOException {
        return new DERSequence(new ASN1Integer[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
    }

    static BigInteger[] parseDerSignature(byte[] der) {
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        if (seq.size() != 2) throw new IllegalArgumentException("not SEQUENCE{r,s}");
        return new BigInteger[]{ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue(),
                ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue()};
    }

    /** SM3withSM2 (default ID, DER r,s) signer for certificates, requests and CMS. */
    static ContentSigner signer(BigInteger d) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        return new ContentSigner() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
            }

            public OutputStream getOutputStream() {
                return buf;
            }

            public byte[] getSignature() {
                SM2Signer signer = new SM2Signer();
                signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN), RND));
                byte[] m = buf.toByteArray();
                signer.update(m, 0, m.length);
                try {
                    return signer.generateSignature();
                } catch (CryptoException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    static ContentVerifierProvider verifier(ECPoint q) {
        return new ContentVerifierProvider() {
            public boolean hasAssociatedCertificate() {
                return false;
            }

            public X509CertificateHolder getAssociatedCertificate() {
                return null;
            }

            public ContentVerifier get(AlgorithmIdentifier alg) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                return new ContentVerifier() {
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return alg;
                    }

                    public OutputStream getOutputStream() {
                        return buf;
                    }

                    public boolean verify(byte[] sig) {
                        SM2Signer signer = new SM2Signer();
                        signer.init(false, new ECPublicKeyParameters(q, DOMAIN));
                        byte[] m = buf.toByteArray();
                        signer.update(m, 0, m.length);
                        return signer.verifySignature(sig);
                    }
                };
            }
        };
    }
}
