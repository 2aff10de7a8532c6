/*
 * Checked registry exception for updates; constructors taking a cause also print its stack trace
 * to standard error.
 */
package org.welnenix.registry;

public class RegistryUpdateException extends RegistryException
{

    public RegistryUpdateException(String msg)
    {

        super(msg);

    }

    public RegistryUpdateException(Throwable cause)
    {

        super(cause);

        // A null cause throws NullPointerException here.
        cause.printStackTrace();

    }

    public RegistryUpdateException(String msg, Throwable cause)
    {

        super(msg, cause);

        cause.printStackTrace();

    }

}
