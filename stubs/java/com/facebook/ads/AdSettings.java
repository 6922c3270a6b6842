// Stand-in for the Audience Network SDK's AdSettings: test devices are ignored; failLoads makes every load fail.
package com.facebook.ads;

public class AdSettings {
    public static boolean failLoads;

    public static void addTestDevice(String hash) {
    }
}
