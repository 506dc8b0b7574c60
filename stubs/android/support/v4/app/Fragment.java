// Stand-in for the old Android support library's Fragment (not on Maven Central), so that Glide 3's
// with(...) overloads that name it resolve; the app has no support-library fragments.
package android.support.v4.app;

public class Fragment {
}
