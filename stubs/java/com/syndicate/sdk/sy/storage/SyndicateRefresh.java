/*
 * Stand-in for the syndicate SDK's SyndicateRefresh event (the maker's SDK cannot be had).
 * Here: posted on EventBus when the syndicate content was shown, so screens refresh its new-content icon.
 */
package com.syndicate.sdk.sy.storage;

public class SyndicateRefresh {
}
