/*
 * Turns encoded certificate bytes into an X509Certificate, and raw key bytes into a PrivateKey
 * whose algorithm follows the certificate's public key. Key parsing tries PKCS#8 first. If that
 * fails, it reads RSA or DSA numbers either from an ASN-decoded structure or from a
 * length-prefixed byte stream, using get and toBigInteger. When the RSA key built from modulus and
 * private exponent has no encoding, KeyPairToCRTConvertor factors the modulus from the exponents
 * to build a CRT spec instead.
 */
package com.zalnoren.mprm.util.jca;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.asn.ASN;
import com.zalnoren.mprm.util.asn.ASNObj;
import com.zalnoren.mprm.util.asn.x509cert.ToDERConvertor;
import com.zalnoren.mprm.util.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Date;

public class Converter {

	/**
	 * Log category for the debug messages written during CRT conversion.
	 */
	private static final String CAT = "FOUNDATION.CERTIFICATE.CONVERTOR";

	/**
	 * Compared against the start of a decoded RSA SEQUENCE's contents to detect a nested key; see
	 * the prefix check in toPrivateKey.
	 */
	private static final byte[] RSA_ENCYRPTION_PREFIX = {
		0x2, 0x01, 0x00, 0x30, 0xd, 0x6, 0x9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x1, 0x1,
			0x1, 0x5, 0x0
	};

	public static X509Certificate toCertificate(byte[] cert)
			throws CertificateException, NoSuchAlgorithmException {
		// Gets the X.509 factory from SecurityUtil; the two-argument form lets a caller reuse its
		// own factory.
		return toCertificate(cert, SecurityUtil.getCertificateFactory("X.509"));
	}

	public static X509Certificate toCertificate(byte[] cert,
			CertificateFactory cf) throws CertificateException {
		// Reads the whole array as one certificate; the cast throws ClassCastException if the
		// factory returns another Certificate type.
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
	}

	public static PrivateKey toPrivateKey(X509Certificate cert, byte[] keyPair)
			throws Exception {
		return toPrivateKey(cert, keyPair, SecurityUtil.getCertificateFactory("X.509"));
	}

	public static PrivateKey toPrivateKey(X509Certificate cert, byte[] keyPair,
			CertificateFactory cf) throws Exception {
		// The key algorithm comes from the certificate's public key, so a certificate with an RSA
		// key selects the RSA KeyFactory and the RSA branch below.
		String pkAlg = cert.getPublicKey().getAlgorithm();
		KeyFactory keyFactory = KeyFactory.getInstance(pkAlg);
		try {
			// Any exception from this attempt, not just a bad encoding, falls through to the
			// manual parsing below.
			return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyPair));
		} catch (Exception e) {
			// From here keyPair is in DER form; each branch tests its first byte to choose between
			// ASN decoding and reading the stream by hand.
			keyPair = ToDERConvertor.toDERForm(keyPair);
			PrivateKey pk;
			if ("RSA".equalsIgnoreCase(pkAlg)) {
				BigInteger modulus, publicKey, privateKey;
				if (keyPair[0] == 0x30) {
					// Replaces keyPair with the contents of the outer SEQUENCE, so asn holds its
					// elements and the prefix check compares those contents.
					keyPair = (byte[]) ASN.decode(keyPair)[0].value;
					ASNObj[] asn = ASN.decode(keyPair);

					//checking for prefix
					{
						// Counts down from the prefix length, and i ends at -1 only if every
						// prefix byte matched; with a mismatch at index 5, the loop stops with i
						// equal to 5.
						int i = RSA_ENCYRPTION_PREFIX.length;
						while (i-- > 0 && keyPair[i] == RSA_ENCYRPTION_PREFIX[i]) {
							;
						}
						if (i == -1) {
							//resolve the key pair from the third element in a prefixed message
							keyPair = (byte[]) ASN.decode((byte[]) asn[2].value)[0].value;
							asn = ASN.decode(keyPair);
						}
					}
					// Element 0 is skipped; elements 1 to 3 are read as modulus, public exponent
					// and private exponent.
					modulus = (BigInteger) asn[1].value;
					publicKey = (BigInteger) asn[2].value;
					privateKey = (BigInteger) asn[3].value;
				} else {
					// Without a leading SEQUENCE tag, three header bytes are skipped. A block with
					// a two-byte length then holds the public exponent followed by the modulus,
					// and the private exponent is the next such block.
					ByteArrayInputStream bais = new ByteArrayInputStream(keyPair);
					bais.read();//0x30
					bais.read();//length
					bais.read();//0x2

					ByteArrayInputStream bais0 = new ByteArrayInputStream(get(bais, 2));
					publicKey = toBigInteger(get(bais0, 2));
					modulus = toBigInteger(get(bais0, 2));
					privateKey = toBigInteger(get(bais, 2));
				}

				KeySpec spec = new RSAPrivateKeySpec(modulus, privateKey);
				pk = keyFactory.generatePrivate(spec);
				if (pk.getEncoded() == null) {//fall back to a CRT key spec when no encoding is produced
					// The CRT conversion also needs the public exponent, which is why both parse
					// paths keep it.
					pk = keyFactory.generatePrivate(KeyPairToCRTConvertor.toCRTKeySpec(modulus, publicKey, privateKey));
				}
			} else if ("DSA".equalsIgnoreCase(pkAlg)) {
				KeySpec spec;
				if (keyPair[0] == 0x30) {
					keyPair = (byte[]) ASN.decode(keyPair)[0].value;

					ASNObj[] asn;
					asn = ASN.decode(keyPair);
					// DSAPrivateKeySpec takes x, p, q, g in that order, so element 5 is the
					// private value and elements 1 to 3 are p, q and g.
					spec = new DSAPrivateKeySpec((BigInteger) asn[5].value, (BigInteger) asn[1].value, (BigInteger) asn[2].value, (BigInteger) asn[3].value);
				} else {
					ByteArrayInputStream bais = new ByteArrayInputStream(keyPair);
					bais.read();//0x30
					bais.read();//length
					bais.read();//0x2

					ByteArrayInputStream bais0;
					// The first block is read and its contents skipped; p, q and g come from the
					// second block and the private value from the third.
					bais0 = new ByteArrayInputStream(get(bais, 2));
					get(bais0, 2);//0x2 + len(1)
					bais0 = new ByteArrayInputStream(get(bais, 2));
					BigInteger p = toBigInteger(get(bais0, 2));
					BigInteger q = toBigInteger(get(bais0, 2));
					BigInteger g = toBigInteger(get(bais0, 2));
					BigInteger privateKey = toBigInteger(get(bais, 2));
					spec = new DSAPrivateKeySpec(privateKey, p, q, g);
				}
				pk = keyFactory.generatePrivate(spec);
			} else {
				throw new ManagementException("Only RSA and DSA key pairs are supported!");
			}
			return pk;
		}
	}

	/**
	 * Prepends a zero byte so the bytes read as a non-negative value: {0x80} becomes 128, not
	 * -128.
	 */
	private static BigInteger toBigInteger(byte[] temp) {
		byte[] local = new byte[temp.length + 1];
		System.arraycopy(temp, 0, local, 1, temp.length);
		return new BigInteger(local);
	}

	/**
	 * type is the count of big-endian length bytes before the data, and the cases fall through, so
	 * type 2 with bytes 0x01 0x02 gives length 258. A zero length returns an empty array; a short
	 * read or any stream error surfaces as IllegalArgumentException.
	 */
	private static byte[] get(InputStream bais, int type)
			throws IllegalArgumentException {
		int length = 0;
		byte[] result = null;
		try {
			switch (type) {
				case 3:
					length = (bais.read() & 0xff) << 16;
				case 2:
					length |= (bais.read() & 0xff) << 8;
				case 1:
					length |= bais.read() & 0xff;
				default:
			}
			if (length == -1) {
				throw new IllegalArgumentException();
			}
			result = new byte[length];
			if (length == 0) {
				return result;
			}
			if (bais.read(result) < result.length) {
				throw new Exception();
			}

		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return result;
	}

	private static class KeyPairToCRTConvertor {
		private static BigInteger TWO = new BigInteger("2");

		/**
		 * Once guessP finds a factor p, sets q = n / p, reduces d modulo p-1 and q-1 for the two
		 * exponents, and takes q inverse modulo p as the coefficient. Throws if no factor is
		 * found, and the finally block logs the outcome either way.
		 */
		public static RSAPrivateCrtKeySpec toCRTKeySpec(BigInteger n, BigInteger e, BigInteger d) throws Exception {
			Log.debug(CAT, "Convert to RSA CRT Private Key. Start at " + new Date(System.currentTimeMillis()));
			BigInteger p = guessP(n, e, d);
			try {
				if (p != null) {
					BigInteger q = n.divide(p);
					BigInteger pe = d.mod(p.subtract(BigInteger.ONE));
					BigInteger qe = d.mod(q.subtract(BigInteger.ONE));
					BigInteger coeff = q.modInverse(p);
					return new RSAPrivateCrtKeySpec(n, e, d, p, q, pe, qe, coeff);
				}
				throw new Exception("Can't convert key pair to CRT private key. Guess p and q work exhausted without success...");
			} finally {
				Log.debug(CAT, "Convertion finished " + (p == null ? "with fault" : "successfully") + " at " + new Date(System.currentTimeMillis()));
			}
		}

		static BigInteger guessP(BigInteger n, BigInteger e, BigInteger d) throws Exception {
			// Writes e*d - 1 as 2^t times an odd s: for 48 the lowest set bit is 4, so t is 4 and
			// s is 3.
			BigInteger s = e.multiply(d).subtract(BigInteger.ONE);
			int degreeOtTwo = s.getLowestSetBit();
			s = s.shiftRight(degreeOtTwo);

			BigInteger a, b;
			BigInteger n_1 = n.subtract(BigInteger.ONE);
			BigInteger i = new BigInteger("3");
			BigInteger limit = new BigInteger("999");
			// Tries the odd bases 3, 5, ... up to 999, and returns null when none of them yields a
			// factor.
			while (i.compareTo(limit) <= 0) {
				a = i.modPow(s, n);
				if (a.equals(BigInteger.ZERO)) {
					throw new Exception("Bad RSA modul: " + n + "! It is " + i + "^i");
				}
				if (!n.gcd(a).equals(BigInteger.ONE)) {
					return i;
				}

				// Squares at most t times. Reaching 1 means b was a square root of 1 other than 1
				// and n-1, so gcd(n, b+1) is a proper factor. Reaching n-1 means this base cannot
				// split n, so the next base is tried.
				if (!a.equals(BigInteger.ONE) && !a.equals(n_1)) {
					for (int x = degreeOtTwo; x-- > 0;) {
						b = a;
						a = a.multiply(a).mod(n);
						if (a.equals(BigInteger.ONE)) {
							return n.gcd(b.add(BigInteger.ONE));
						} else if (a.equals(n_1)) {
							break;
						}
					}
				}
				i = i.add(TWO);
			}
			return null;
		}
	}
}
