package com.fd036.lidl.view.pullrefresh;

/**
 * The header of a pull-to-refresh list follows the list's state through this interface.
 */
public interface ILoadingLayout {

    /**
     * The states of a pull, in the order a pull passes through them.
     */
    enum State {
        /** The header is going back out of sight after a pull or a refresh. */
        RESET,
        /** Pulled down, not yet far enough for a release to refresh. */
        PULL_TO_REFRESH,
        /** Pulled far enough: a release starts a refresh. */
        RELEASE_TO_REFRESH,
        /** A refresh is running. */
        REFRESHING,
        /** The header is back out of sight; also the state before the first pull. */
        RETURN_TOP
    }

    void setState(State state);
}
