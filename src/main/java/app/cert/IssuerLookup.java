package app.cert;

import java.security.cert.X509Certificate;

import okhttp3.internal.tls.TrustRootIndex;

/** Finds the trusted CA certificate that signed a certificate (OkHttp's TrustRootIndex). */
public interface IssuerLookup extends TrustRootIndex {
    /** The CA whose subject is the certificate's issuer and whose key verifies it, else null. */
    X509Certificate findIssuer(X509Certificate certificate);

    @Override
    default X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
        return findIssuer(certificate);
    }
}
