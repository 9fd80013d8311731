/*
 * Base activity that ties a presenter and Rx subscriptions to the Android lifecycle: onCreate
 * injects dependencies, builds the presenter through the subclass factory and attaches this
 * activity as its view, and onDestroy detaches it. Subscriptions bound through the RxSingleBinding
 * methods share one composite, which is cleared on each pause.
 */
package com.syviza.teleport.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syviza.teleport.util.RxSingleBinding
import dagger.android.AndroidInjection
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class PresenterActivity<V : PresenterContract.ViewContract, P : PresenterContract.Presenter<V>>
    : AppCompatActivity()
    , PresenterContract.ViewContract
    , RxSingleBinding
{
    /**
     * A lazily-initialized [CompositeDisposable] for holding disposables you might want to
     * dispose on [onPause].
     */
    private val composite: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun getCompositeDisposable(): CompositeDisposable = composite

    // Forwards to RxSingleBinding's default implementation with this activity, so it works on the
    // composite returned above.
    override fun addToComposite(disposable: Disposable): Boolean =
            RxSingleBinding.DefaultImpls.addToComposite(this, disposable)

    override fun <T> bindSubscribe(single: Single<T>, scheduler: Scheduler, onSuccess: (T) -> Unit,
                                   onError: (Throwable) -> Unit): Boolean =
            RxSingleBinding.DefaultImpls.bindSubscribe(this, single, scheduler, onSuccess, onError)

    /**
     * Factory method for a new [Presenter] implementation.
     */
    protected abstract fun createPresenter() : P

    /**
     * Lazily-initialized instance of the Presenter.
     */
    protected val presenter by lazy {
        createPresenter()
    }

    override fun onCreate(savedState: Bundle?) {
        // inject Android dependencies
        AndroidInjection.inject(this)
        // Injection must stay before this call, as Dagger Android requires, so dependencies exist
        // before the platform restores state.
        super.onCreate(savedState)

        // attach Presenter
        presenter.attach(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter lifecycle
        presenter.detach()
    }

    override fun onPause() {
        // clear() disposes the held subscriptions but keeps the composite usable, so bindings made
        // after resuming still work.
        composite.clear()
        super.onPause()
    }
}
