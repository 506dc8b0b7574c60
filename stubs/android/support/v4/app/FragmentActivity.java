// Stand-in for the old Android support library's FragmentActivity (not on Maven Central), so that
// Glide 3's with(...) overloads that name it resolve; the app's activities are androidx ones.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
