// Stands in for the other party of the plug-in's crypto jobs (the portal's page or the PC client behind a
// scanned QR code): it encrypts data to the user's encryption certificate with plain BouncyCastle.
package host;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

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
            case "p7": return Base64.getEncoder().encodeToString(envelope(to, plain));
            default: throw new IllegalArgumentException("kind " + kind);
        }
    }

    static byte[] sm2(X509CertificateHolder to, byte[] plain, SM2Engine.Mode mode) throws Exception {
        SM2Engine engine = new SM2Engine(mode);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(to.getSubjectPublicKeyInfo()), RND));
        return engine.processBlock(plain, 0, plain.length);
    }

    /** EnvelopedData: SM4-CBC content, its key SM2-encrypted to the certificate (GM/T 0009 ASN.1 cipher). */
    static byte[] envelope(X509CertificateHolder to, byte[] plain) throws Exception {
        CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
        g.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(new IssuerAndSerialNumber(to.toASN1Structure()),
                new AsymmetricKeyWrapper(new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt)) {
                    @Override
                    public byte[] generateWrappedKey(GenericKey key) throws OperatorException {
                        try {
                            byte[] c = sm2(to, (byte[]) key.getRepresentation(), SM2Engine.Mode.C1C3C2);
                            ASN1EncodableVector v = new ASN1EncodableVector();
                            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
                            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
                            v.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
                            v.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
                            return new DERSequence(v).getEncoded();
                        } catch (Exception e) {
                            throw new OperatorException(e.getMessage(), e);
                        }
                    }
                }) {
        });
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        RND.nextBytes(key);
        RND.nextBytes(iv);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv));
        return g.generate(new CMSProcessableByteArray(plain), new OutputEncryptor() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return alg;
            }

            @Override
            public OutputStream getOutputStream(OutputStream out) {
                PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
                sm4.init(true, new ParametersWithIV(new KeyParameter(key), iv));
                return new CipherOutputStream(out, sm4);
            }

            @Override
            public GenericKey getKey() {
                return new GenericKey(alg, key);
            }
        }).getEncoded();
    }
}
