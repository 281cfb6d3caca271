package com.cybezo.service.security.realname;

/**
 * The server's real-name verification states, by their names in real_name_identity_status.
 */
public enum IdentityStatus {
    /**
     * verified
     */
    success_to_verify,
    /**
     * submitted and waiting for a manual review
     */
    in_verification,
}
