// Stand-in for the RxPermissions copy inside PictureSelector (com.luck.picture.lib), written from
// the app's calls: under the host every permission counts as granted, so request emits true.
package com.luck.picture.lib.permissions;

import android.app.Activity;

import io.reactivex.Observable;

public class RxPermissions {

    public RxPermissions(Activity activity) {
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.just(true);
    }
}
