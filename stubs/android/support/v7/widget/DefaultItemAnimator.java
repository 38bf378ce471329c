/*
 * Part of the small replacement for the support library's RecyclerView (see RecyclerView.java),
 * which does not animate its items: this type only lets the project's calls stand.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
