// Stand-in for the Google Mobile Ads SDK's internal class called as m7.a_2 (the ad web view's
// delegate; an internal SDK class, kept under the name the code calls). The app's code only passes
// it on to the ad web view factory, so it carries nothing.
package m7;

public final class a_2 {
}
