/*
 * Checked registry exception with message, cause and message-plus-cause constructors, each passed
 * unchanged to RegistryException.
 */
package org.welnenix.registry;

public class NoResourcesFoundException extends RegistryException {

    public NoResourcesFoundException(String msg) {

            super(msg);

    }

    public NoResourcesFoundException(Throwable t) {
	    super(t);
    }

    public NoResourcesFoundException(String msg, Throwable t) {
	    super(msg, t);
    }
}
