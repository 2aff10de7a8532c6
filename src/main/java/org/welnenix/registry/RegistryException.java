package org.welnenix.registry;

/**
 * A top-level Exception for use in RegistryServer Java Exceptions
 */

public class RegistryException extends Exception
{

   protected final static boolean CLIENTFAULT = true;
   protected final static boolean SERVERFAULT = false;

    //
   // Exceptions should have all the same constructors and methods
   // as java.lang.Exception
   //

    public RegistryException()
    {
        super();
    }

    public RegistryException(String s)
    {
        super(s);
    }

    /**
     * The message defaults to cause.toString(), or null when cause is null, as java.lang.Exception
     * defines.
     */
    public RegistryException(Throwable cause)
    {
        super(cause);
    }

    public RegistryException(String s, Throwable cause)
    {
        super(s, cause);
    }
}
