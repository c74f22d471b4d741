/*
 * Stand-in for the ad SDK's InterstitialAd, which no registry here serves; ad services are not
 * rebuilt. Surface only holds a field of this type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
