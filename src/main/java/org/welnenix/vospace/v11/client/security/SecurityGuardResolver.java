package org.welnenix.vospace.v11.client.security;

/**
 * The sign-in used to access the VOSpace service.
 *
 */
public interface SecurityGuardResolver {

    /**
     * Log in to the service.
     * @return true if the login worked.
     *
     */
    public boolean login();

    }
