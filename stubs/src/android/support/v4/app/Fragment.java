/*
 * Stand-in for android.support.v4.app.Fragment of the support library (support-v4 r7): a small
 * replacement. r7 predates nested fragments, so this class shadows r7's Fragment and hands on to
 * the platform android.app.Fragment, which has getChildFragmentManager().
 */
package android.support.v4.app;

/**
 * The support library's Fragment is not a platform Fragment; this one is.
 */
public class Fragment extends android.app.Fragment {}
