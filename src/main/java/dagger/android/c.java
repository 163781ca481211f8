/*
 * Declares one method, Ds, returning a b for Activity instances.
 */
package dagger.android;

import android.app.Activity;

public interface c {

  b<Activity> Ds();

}
