package com.google.ads;

/** Stand-in for the legacy AdMob SDK's Ad: there is no ad network here. */
public interface Ad {
}
