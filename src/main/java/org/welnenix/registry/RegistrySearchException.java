/*
 * Checked registry exception for searches; constructors taking a cause also print its stack trace
 * to standard error.
 */
package org.welnenix.registry;

public class RegistrySearchException extends RegistryException
{

    public RegistrySearchException(String msg)
    {

        super(msg);

    }

    public RegistrySearchException(Throwable cause)
    {

        super(cause);

        // A null cause throws NullPointerException here.
        cause.printStackTrace();

    }

    public RegistrySearchException(String msg, Throwable cause)
    {

        super(msg, cause);

        cause.printStackTrace();

    }

}
