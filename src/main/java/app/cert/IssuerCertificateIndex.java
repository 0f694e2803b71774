/*
 * Indexes a set of CA certificates by subject name so that, given a certificate, it can find the
 * CA that signed it. The constructor groups the certificates into buckets keyed by subject
 * principal, keeping the order they were passed in. findByIssuerAndSignature looks up the bucket
 * named by the certificate's issuer. It returns the first candidate in that bucket whose public
 * key verifies the certificate's signature. Equality and hash code depend only on the bucket map.
 */
package app.cert;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.tls.TrustRootIndex;

public final class IssuerCertificateIndex implements TrustRootIndex {
    /**
     * Maps each subject principal to every CA certificate with that subject. Several certificates
     * with one subject, such as a CA re-issued with a new key, share a bucket, and the set drops
     * exact duplicates.
     */
    public final LinkedHashMap<X500Principal, Set<X509Certificate>> certificatesByIssuer;

    public IssuerCertificateIndex(X509Certificate... caCerts) {
        super();
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap<X500Principal, Set<X509Certificate>> index = new LinkedHashMap<>();
        for (X509Certificate caCert : caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subject, "caCert.subjectX500Principal");
            // The first certificate seen for a subject creates its bucket; later ones with the
            // same subject are added to that bucket.
            Set<X509Certificate> bucketSet = index.get(subject);
            if (bucketSet == null) {
                Set<X509Certificate> newBucket = new LinkedHashSet<>();
                index.put(subject, newBucket);
                bucketSet = newBucket;
            }
            bucketSet.add(caCert);
        }
        this.certificatesByIssuer = index;
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
        X509Certificate found = null;
        X500Principal issuerPrincipal = certificate.getIssuerX500Principal();
        Set<X509Certificate> set = this.certificatesByIssuer.get(issuerPrincipal);
        // If no bucket matches the issuer name, no indexed CA can have signed the certificate, so
        // null is returned without checking any signature.
        if (set == null) return null;
        
        Iterator<X509Certificate> it = set.iterator();
        while (it.hasNext()) {
            X509Certificate candidate = it.next();
            boolean verified = false;
            // Any verify failure is swallowed, whether from a wrong key, a bad signature or an
            // unsupported algorithm, so the next same-named candidate is tried. If none verifies,
            // found stays null.
            try {
                certificate.verify(candidate.getPublicKey());
                verified = true;
            } catch (Exception e) {
            }
            if (verified) {
                found = candidate;
                break;
            }
        }
        return found;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IssuerCertificateIndex)) return false;
        return Intrinsics.areEqual(((IssuerCertificateIndex)other).certificatesByIssuer, this.certificatesByIssuer);
    }

    @Override
    public final int hashCode() {
        return this.certificatesByIssuer.hashCode();
    }
}
