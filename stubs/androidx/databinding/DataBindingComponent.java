/*
 * Stands in for the interface that the data-binding compiler (not served here) generates for the
 * app. The app's binding adapters (PlayerViewAdapter.loadVideo, TextViewBindingAdapter.setText) are
 * static, so the component has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
