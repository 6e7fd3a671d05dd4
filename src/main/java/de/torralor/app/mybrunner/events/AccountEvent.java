/*
 * Mutable holder for an AccountStates value, which AccountHandler posts on the EventBus to
 * announce a login or logout.
 */
package de.torralor.app.mybrunner.events;

import de.torralor.app.mybrunner.enums.AccountStates;

public class AccountEvent {
    private AccountStates mAccountState;

    public AccountEvent(AccountStates state) {
        mAccountState = state;
    }

    public AccountStates getAccountState() {
        return mAccountState;
    }

    public void setAccountState(AccountStates state) {
        mAccountState = state;
    }
}
