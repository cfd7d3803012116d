/*
 * Gives fragments a CompositeDisposable that is created on attach and cleared when the view is
 * destroyed, so subscriptions added by subclasses end with their view.
 */
package com.velvatia.errands.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {
    protected CompositeDisposable mDisposables;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDisposables = new CompositeDisposable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDisposables != null) {
            // clear disposes every held subscription but keeps the container usable, so a view
            // rebuilt without a new attach can add to it again.
            mDisposables.clear();
        }
    }

}
