// Stand-in for Facebook Audience Network's AdError: the type onError receives.
package com.facebook.ads;

public class AdError {
}
