// Stand-in for Meta Audience Network's Ad: the ad a listener callback is about.
package com.facebook.ads;

public interface Ad {
}
