/*
 * Loads a native library when the class is first used and exposes its dlopentest probe.
 */
package com.gartavio.common;

import unnamed._u6e8u6e6u6e4;

public class DaveDlopenHack {
    static {
        System.loadLibrary(_u6e8u6e6u6e4._۟ۦۥ(994));
    }

    public static native String dlopentest(String libPath);
}
