/*
 * Declares one method, Dt, returning a b for platform Fragment instances.
 */
package dagger.android;

import android.app.Fragment;

public interface d {

  b<Fragment> Dt();

}
