/*
 * Lets an implementing class subscribe RxJava Singles and keep every resulting subscription in its
 * own CompositeDisposable, so disposing that composite cancels them together. DefaultImpls holds
 * the shared bodies: bindSubscribe$default fills in omitted arguments by bit mask, bindSubscribe
 * subscribes on the given scheduler with both handlers wrapped in FunctionConsumer, and
 * addToComposite stores the returned Disposable. Implementers supply getCompositeDisposable and
 * route their addToComposite and bindSubscribe calls to these static methods.
 */
package com.syviza.teleport.util;

import com.syviza.teleport.util.misc.LogKt;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public interface RxSingleBinding {

    /**
     * Subscription tracking
     */
    CompositeDisposable getCompositeDisposable();

    boolean addToComposite(Disposable disposable);

    final class DefaultImpls {

        public static boolean addToComposite(RxSingleBinding $this, Disposable receiver) {
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            // Returns the composite's add result, which is false when the composite is already
            // disposed; RxJava then disposes the subscription being added.
            return $this.getCompositeDisposable().add(receiver);
        }

        /**
         * Single->Subscription extensions
         */
        public static boolean bindSubscribe$default(RxSingleBinding $this, final Single receiver, Scheduler scheduler, Function1 onSuccess, Function1 onError, int mask, Object obj) {
            // A non-null last argument marks a super call, which this default-argument bridge
            // rejects.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bindSubscribe");
            }
            // Mask bits: 1 defaults the scheduler to Schedulers.io(), 2 the success handler to
            // IgnoreResultAction, 4 the error handler to logging; for example mask 6 keeps the
            // passed scheduler and defaults both handlers.
            if ((mask & 1) != 0) {
                scheduler = Schedulers.io();
                Intrinsics.checkExpressionValueIsNotNull((Object) scheduler, "Schedulers.io()");
            }
            if ((mask & 2) != 0) {
                onSuccess = IgnoreResultAction.INSTANCE;
            }
            if ((mask & 4) != 0) {
                // Default error handler: logs the failure against the Single
                final class LogErrorAction extends Lambda implements Function1 {
                    LogErrorAction() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object o) {
                        invoke((Throwable) o);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Throwable it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Logs against the Single being subscribed, captured from the enclosing
                        // method.
                        LogKt.logException(receiver, "Error while executing RXSingle", it);
                    }
                }
                onError = new LogErrorAction();
            }
            return $this.bindSubscribe(receiver, scheduler, onSuccess, onError);
        }

        public static <T> boolean bindSubscribe(RxSingleBinding $this, Single<T> receiver, Scheduler scheduler, Function1<? super T, Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            Intrinsics.checkParameterIsNotNull(scheduler, "scheduler");
            Intrinsics.checkParameterIsNotNull(onSuccess, "onSuccess");
            Intrinsics.checkParameterIsNotNull(onError, "onError");
            // No observeOn is applied, so both handlers run on whatever thread the Single emits
            // on, normally one from the chosen scheduler.
            return $this.addToComposite(receiver.subscribeOn(scheduler).subscribe((Consumer) new FunctionConsumer(onSuccess), (Consumer) new FunctionConsumer(onError)));
        }
    }

    public <T> boolean bindSubscribe(Single<T> single, Scheduler scheduler, Function1<? super T, Unit> onSuccess, Function1<? super Throwable, Unit> onError);
}
