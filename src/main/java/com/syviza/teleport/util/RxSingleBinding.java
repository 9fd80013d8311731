package com.syviza.teleport.util;

import com.syviza.teleport.util.misc.LogKt;

import io.reactivex.b.b;
import io.reactivex.c.d;
import io.reactivex.k;
import io.reactivex.l;

import kotlin.d.b.i;
import kotlin.d.b.j;
import kotlin.g_2;

public interface RxSingleBinding {

    /**
     * Subscription tracking
     */
    io.reactivex.b.a_2 getCompositeDisposable();

    boolean track(b disposable);

    static final class RxSingleDefaults {

        /**
         * Adds the disposable to the shared composite so it is disposed together with the others.
         */
        public static boolean addTo(RxSingleBinding $this, b receiver) {
            i.b(receiver, "$receiver");
            return $this.getCompositeDisposable().a(receiver);
        }

        /**
         * Single->Subscription extensions
         */
        public static boolean bindSubscribe(RxSingleBinding $this, final l receiver, k scheduler, kotlin.d.a.b onSuccess, kotlin.d.a.b onError, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bindSubscribe");
            }
            if ((mask & 1) != 0) {
                scheduler = io.reactivex.g.a_2.b();
                i.a((Object) scheduler, "Schedulers.io()");
            }
            if ((mask & 2) != 0) {
                onSuccess = IgnoreResultAction.INSTANCE;
            }
            if ((mask & 4) != 0) {
                // Default error handler: logs the failure against the Single
                final class LogErrorAction extends j implements kotlin.d.a.b {
                    LogErrorAction() {
                        super(1);
                    }

                    @Override
                    public Object a(Object o) {
                        a((Throwable) o);
                        return g_2.a;
                    }

                    public final void a(Throwable it) {
                        i.b(it, "it");
                        LogKt.logException(receiver, "Error while executing RXSingle", it);
                    }
                }
                onError = new LogErrorAction();
            }
            // Delegates to the instance method, so an implementation can override the
            // four-argument form.
            return $this.bindSubscribe(receiver, scheduler, onSuccess, onError);
        }

        public static <T> boolean bindSubscribe(RxSingleBinding $this, l<T> receiver, k scheduler, kotlin.d.a.b<? super T, g_2> onSuccess, kotlin.d.a.b<? super Throwable, g_2> onError) {
            i.b(receiver, "$receiver");
            i.b(scheduler, "scheduler");
            i.b(onSuccess, "onSuccess");
            i.b(onError, "onError");
            // Subscribes on the given scheduler and tracks the disposable, so disposing the
            // composite cancels the pending Single.
            return $this.track(receiver.b(scheduler).a((d) new FunctionConsumer(onSuccess), (d) new FunctionConsumer(onError)));
        }
    }

    public <T> boolean bindSubscribe(l<T> single, k scheduler, kotlin.d.a.b<? super T, g_2> onSuccess, kotlin.d.a.b<? super Throwable, g_2> onError);
}
