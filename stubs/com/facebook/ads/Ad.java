// Stand-in for the Facebook Audience Network ad type (here always a NativeAd).
package com.facebook.ads;

public interface Ad {
}
