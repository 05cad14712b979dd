// Stand-in for the Google Mobile Ads SDK's internal class called as l52 (the ad event recorder).
// The app's code only passes it on to the ad web view factory (ko0), so it carries nothing.
package com.google.android.gms.internal.ads;

public final class l52 {
}
