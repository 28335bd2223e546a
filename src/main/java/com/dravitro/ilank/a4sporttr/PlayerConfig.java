package com.dravitro.ilank.a4sporttr;

public class PlayerConfig {

    // Enter your API key here
    public static final String API_KEY = "xxxxx";

    /**
     * This package-private constructor lets only classes in this package create instances.
     */
    PlayerConfig() {}

}
