package org.welnenix.vospace.v11.client.system;

import org.welnenix.vospace.v11.client.security.SecurityGuardResolver;

/**
 * Resolves the SystemDelegate used to access the VOSpace service.
 *
 */
public interface SystemDelegateResolver {

    /**
     * Resolve a delegate that acts with a security guard.
     * @param security The SecurityGuard used to access the service.
     *
     */
    public SystemDelegate resolve(SecurityGuardResolver security);

    }
