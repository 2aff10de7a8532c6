package org.welnenix.vospace.v11.client.exception;

/**
 * The VOSpace service refused a call for want of a login.
 *
 */
public class PermissionException
extends Exception {

    /**
     * Public constructor.
     * @param message What the service said.
     *
     */
    public PermissionException(String message) {
        // Checked, so every SystemDelegate call declares it, and VosFileObject passes it on
        // unchanged.
        super(message);
        }

    }
