package org.welnenix.vospace.v11.stub;

import org.welnenix.vospace.v11.client.security.SecurityGuardResolver;

/**
 * Stand-in for the VOSpace sign-in service, which can't be had here.
 * A login succeeds when this guard was given an account name, and fails without one.
 *
 */
public class AccountGuard
implements SecurityGuardResolver {

    /**
     * The account name, or null.
     *
     */
    private final String account;

    /**
     * True once a login has worked.
     *
     */
    private boolean loggedIn;

    /**
     * Public constructor.
     * @param account The account name, or null for none.
     *
     */
    public AccountGuard(String account) {
        this.account = account;
        }

    public boolean login() {
        this.loggedIn = (null != this.account) && (this.account.length() > 0);
        return this.loggedIn;
        }

    /**
     * Check if a login has worked.
     *
     */
    boolean loggedIn() {
        return this.loggedIn;
        }

    }
