/*
 * Checks that three failure types, each built with a message and a cause, are caught as
 * RegistryException, with the same instance, message and cause.
 */
package org.welnenix.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RegistryExceptionTest {

    /**
     * Declared to throw only RegistryException, so the catch below sees each failure through that
     * type alone.
     */
    private static void raise(RegistryException failure) throws RegistryException {
        throw failure;
    }

    @Test
    public void eachFailureIsCaughtAsTheCheckedRegistryException() {
        Exception cause = new IllegalStateException("down");
        RegistryException[] failures = {
            new RegistrySearchException("search failed", cause),
            new RegistryUpdateException("update failed", cause),
            new NoResourcesFoundException("nothing found", cause)
        };
        // Matched to failures by index.
        String[] messages = {"search failed", "update failed", "nothing found"};
        for (int i = 0; i < failures.length; i++) {
            try {
                raise(failures[i]);
                // Reached only if raise returns normally.
                fail("not thrown");
            } catch (RegistryException caught) {
                assertSame(failures[i], caught);
                assertEquals(messages[i], caught.getMessage());
                assertSame(cause, caught.getCause());
            }
        }
    }
}
