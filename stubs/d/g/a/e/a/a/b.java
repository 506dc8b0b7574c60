// Stand-in for Play In-App Review's ReviewInfo (obfuscated d.g.a.e.a.a.b): the handle a review
// request yields and the review flow is launched with.
package d.g.a.e.a.a;

public class b {
}
