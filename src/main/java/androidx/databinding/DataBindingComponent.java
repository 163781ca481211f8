package androidx.databinding;

/**
 * The app's binding component. The Android build generates this interface per app (with a getter
 * for each binding adapter class that holds instance methods); the app has none, so it is empty.
 */
public interface DataBindingComponent {
}
