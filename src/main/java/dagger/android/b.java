/*
 * Declares B, which takes a T, and nested a_2, whose C returns b<T>.
 */
package dagger.android;

public interface b<T> {
  void B(T instance);

  interface a_2<T> {
    b<T> C(T instance);
  }
}
