package com.androidbuts.multispinnerfilter;

/**
 * Stand-in for the multispinnerfilter library's KeyPairBoolData, which no registry serves.
 * The app only names it as a list's element type.
 */
public class KeyPairBoolData {
}
