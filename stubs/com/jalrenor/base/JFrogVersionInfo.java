/*
 * Stand-in for the maker's base library (not served by any registry): a version and its revision.
 */
package com.jalrenor.base;

public interface JFrogVersionInfo {
    String getVersion();

    String getRevision();
}
