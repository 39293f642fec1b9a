/*
 * An empty class, with no fields or methods.
 */
package app.zendanix.tuneplans;

public class FragmentTransitionHolder {
}
