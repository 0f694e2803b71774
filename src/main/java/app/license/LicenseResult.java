/*
 * Returned by post and by every public LicenseClient call; storeIssuedKey also maps a success
 * without a key to SERVER_ERROR.
 */
package app.license;

/**
 * The outcome of a licence server call. Callers branch on the ordinals, so the order is fixed:
 * 0 OK, 1 already active elsewhere, 2 invalid key / not found, 3 server error, 4 network error.
 */
public enum LicenseResult {
    OK,
    ALREADY_ACTIVE,
    INVALID_KEY,
    SERVER_ERROR,
    NETWORK_ERROR
}
