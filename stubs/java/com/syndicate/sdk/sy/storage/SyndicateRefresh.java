/*
 * Stand-in for the syndicate SDK's SyndicateRefresh event (the maker's SDK cannot be had): posted once
 * the content was shown.
 */
package com.syndicate.sdk.sy.storage;

public class SyndicateRefresh {
}
