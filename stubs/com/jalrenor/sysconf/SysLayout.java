/*
 * Stand-in for the maker's system layout library (not served by any registry): the folders of a
 * service's home.
 */
package com.jalrenor.sysconf;

import java.io.File;

public class SysLayout {
    private final File homeDir;

    public SysLayout(File homeDir) {
        this.homeDir = homeDir;
    }

    public File getProductLog() {
        return new File(homeDir, "logs");
    }

    public File getServiceEtc() {
        return new File(homeDir, "etc");
    }
}
