package com.syviza.teleport.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syviza.teleport.util.RxSingleBinding
import dagger.android.AndroidInjection
import io.reactivex.disposables.CompositeDisposable

abstract class PresenterActivity<V : Contract.ViewContract, P : Contract.Presenter<V>>
    : AppCompatActivity()
    , Contract.ViewContract
    , RxSingleBinding
{
    /**
     * A lazily-initialized [CompositeDisposable] for holding disposables you might want to
     * dispose on [onPause].
     */
    override val composite: CompositeDisposable by lazy {
        CompositeDisposable()
    }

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

    // Injection runs before super.onCreate so injected fields are set before any restored
    // fragments or the presenter reach them; attach uses the unchecked cast, which holds only when
    // the subclass implements V.
    override fun onCreate(savedState: Bundle?) {
        // inject Android dependencies
        AndroidInjection.inject(this)
        super.onCreate(savedState)

        // attach Presenter
        presenter.attach(this as V)
    }

    override fun onDestroy() {
        // The presenter is detached on every destroy, including configuration changes.
        super.onDestroy()
        // Presenter lifecycle
        presenter.detach()
    }

    override fun onPause() {
        // Clearing keeps the composite reusable on resume, unlike dispose.
        composite.clear()
        super.onPause()
    }
}
