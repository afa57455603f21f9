// Stand-in for the CA / co-sign server behind the native token library: a local test CA per CA id
// (SM2 key and self-signed SM3withSM2 root made on first use, kept in the token file), issuing
// X.509 certificates and PKCS#10 requests, and the PKCS#7 (CMS) SignedData / EnvelopedData
// (SM2, SM3, SM4-CBC) the token produces. See ShadowWTXTImplementation.
package stubs.token;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.KeyTransRecipient;
import org.bouncycastle.cms.KeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.AsymmetricKeyWrapper;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.InputDecryptor;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public final class TestCa {
    private TestCa() {
    }

    /** The CA's root certificate, made with a new SM2 CA key on first use of this CA id. */
    static X509CertificateHolder root(TokenFile t, String caId) throws Exception {
        byte[] der = t.bytes("ca." + caId + ".cert");
        if (der != null) return new X509CertificateHolder(der);
        BigInteger d = Sm2.newPrivateKey();
        X500Name name = new X500Name("CN=Local Test CA " + caId + ",O=Token Stand-in");
        long now = System.currentTimeMillis();
        X509CertificateHolder cert = new X509v3CertificateBuilder(name, serial(), new Date(now - 60_000L),
                new Date(now + 20L * 365 * 86_400_000L), name, Sm2.spki(Sm2.publicKey(d)))
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                .build(Sm2.signer(d));
        t.putBytes("ca." + caId + ".key", Sm2.fixed(d, 32));
        t.putBytes("ca." + caId + ".cert", cert.getEncoded());
        return cert;
    }

    /** A signing (or encryption) certificate for key q, valid for the given months. */
    static X509CertificateHolder issue(TokenFile t, String caId, X500Name subject, ECPoint q, int months, boolean signing)
            throws Exception {
        X509CertificateHolder ca = root(t, caId);
        BigInteger caKey = new BigInteger(1, t.bytes("ca." + caId + ".key"));
        long now = System.currentTimeMillis();
        Calendar notAfter = Calendar.getInstance();
        notAfter.add(Calendar.MONTH, months);
        int usage = signing ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement;
        return new X509v3CertificateBuilder(ca.getSubject(), serial(), new Date(now - 60_000L), notAfter.getTime(), subject, Sm2.spki(q))
                .addExtension(Extension.basicConstraints, false, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, new KeyUsage(usage))
                .build(Sm2.signer(caKey));
    }

    static byte[] csr(BigInteger d, X500Name subject) throws Exception {
        return new PKCS10CertificationRequestBuilder(subject, Sm2.spki(Sm2.publicKey(d))).build(Sm2.signer(d)).getEncoded();
    }

    /** CMS SignedData, SM3 digest and SM2 signature with signed attributes; content attached or detached. */
    static byte[] sign(BigInteger d, X509CertificateHolder cert, byte[] data, boolean attach) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider()).build(Sm2.signer(d), cert));
        g.addCertificate(cert);
        return g.generate(new CMSProcessableByteArray(data), attach).getEncoded();
    }

    /** True when every signer verifies, with key q or else the signer's certificate in the message. */
    static boolean verify(CMSSignedData sd, ECPoint q) throws Exception {
        Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
        if (signers.isEmpty()) return false;
        for (SignerInformation si : signers) {
            ECPoint key = q;
            if (key == null) {
                Collection<X509CertificateHolder> certs = sd.getCertificates().getMatches(si.getSID());
                if (certs.isEmpty()) return false;
                key = Sm2.certKey(certs.iterator().next());
            }
            try {
                if (!si.verify(new SignerInformationVerifier(new DefaultCMSSignatureAlgorithmNameGenerator(),
                        new DefaultSignatureAlgorithmIdentifierFinder(), Sm2.verifier(key), new BcDigestCalculatorProvider()))) {
                    return false;
                }
            } catch (CMSException e) {
                return false;
            }
        }
        return true;
    }

    /** CMS EnvelopedData: SM4-CBC content key, SM2-encrypted (GM/T 0009 ASN.1) to the recipient certificate. */
    public static byte[] envelope(X509CertificateHolder to, byte[] data) throws Exception {
        ECPoint q = Sm2.certKey(to);
        CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
        g.addRecipientInfoGenerator(new KeyTransRecipientInfoGenerator(new IssuerAndSerialNumber(to.toASN1Structure()),
                new AsymmetricKeyWrapper(new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt)) {
                    public byte[] generateWrappedKey(GenericKey key) throws OperatorException {
                        try {
                            return Sm2.asn1Cipher(Sm2.encrypt(q, (byte[]) key.getRepresentation()));
                        } catch (Exception e) {
                            throw new OperatorException("wrap: " + e.getMessage(), e);
                        }
                    }
                }) {
        });
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        Sm2.RND.nextBytes(key);
        Sm2.RND.nextBytes(iv);
        AlgorithmIdentifier alg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv));
        return g.generate(new CMSProcessableByteArray(data), new OutputEncryptor() {
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return alg;
            }

            public OutputStream getOutputStream(OutputStream out) {
                return new CipherOutputStream(out, Sm2.sm4(true, key, iv, true));
            }

            public GenericKey getKey() {
                return new GenericKey(alg, key);
            }
        }).getEncoded();
    }

    /** Opens an EnvelopedData with SM2 private key d; throws CMSException when no recipient opens. */
    static byte[] open(BigInteger d, byte[] envelope) throws Exception {
        KeyTransRecipient recipient = (keyAlg, contentAlg, wrapped) -> {
            if (!GMObjectIdentifiers.sms4_cbc.equals(contentAlg.getAlgorithm())) throw new CMSException("not SM4-CBC");
            byte[] key;
            try {
                key = Sm2.decrypt(d, Sm2.rawCipher(wrapped));
            } catch (Exception e) {
                throw new CMSException("content key: " + e.getMessage(), e);
            }
            byte[] iv = ASN1OctetString.getInstance(contentAlg.getParameters()).getOctets();
            return new RecipientOperator(new InputDecryptor() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return contentAlg;
                }

                public InputStream getInputStream(InputStream in) {
                    return new CipherInputStream(in, Sm2.sm4(false, key, iv, true));
                }
            });
        };
        CMSException last = new CMSException("no recipient");
        for (RecipientInformation ri : new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients()) {
            try {
                return ri.getContent(recipient);
            } catch (CMSException e) {
                last = e;
            }
        }
        throw last;
    }

    private static BigInteger serial() {
        return new BigInteger(63, Sm2.RND).add(BigInteger.ONE);
    }
}
