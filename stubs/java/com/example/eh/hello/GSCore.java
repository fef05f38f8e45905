// Stand-in for the maker's key holder GSCore (its own code, not here): the player key is the setting gscore.key, empty when unset.
package com.example.eh.hello;

public class GSCore {
    public String getGCPKey() {
        return System.getProperty("gscore.key", "");
    }
}
