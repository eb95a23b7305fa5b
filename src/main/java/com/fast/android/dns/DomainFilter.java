package com.fast.android.dns;

public interface DomainFilter {

    /**
     * Takes domain names and returns the ones an implementation keeps.
     */
    String[] filter(String[] domains);
}
