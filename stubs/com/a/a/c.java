/*
 * Stand-in for the bundled Facebook client's sign-in callback. The stand-in's own interface:
 * e.a(Activity, String[], c) reports the sign-in result through it.
 */
package com.a.a;

import android.os.Bundle;

public interface c {

    void onComplete(Bundle values);

    void onError(d error);
}
