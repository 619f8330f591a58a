// Stand-in for the GDT ad SDK: ad services are not rebuilt here, no network.
package com.qq.e.comm.util;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
