package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.avz;

/**
 * Base class holding two flags, an extras bundle and a view, with overridable view hooks.
 */
@avz
public class f {

    protected boolean a;
    protected boolean b;
    protected View d;
    protected Bundle c;

    // default constructor
    public f() {
        // The extras bundle is created eagerly, so c() never returns null unless a subclass
        // replaces the field.
        c = new Bundle();
    }

    /**
     * View hook; does nothing by default.
     */
    public void a(View view) {

    }

    /**
     * Setters and getters only store and return the flags; nothing in this class reads them.
     */
    public final void a(boolean a) {
        this.a = a;
    }

    public final boolean a() {
        return this.a;
    }

    /**
     * View hook; does nothing by default.
     */
    public void b(View view) {

    }

    public final void b(boolean b) {
        this.b = b;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    /**
     * View hook; does nothing by default.
     */
    public void c(View view) {

    }

    /**
     * The view field is never assigned here; it is null unless a subclass sets it.
     */
    public View d() {
        return this.d;
    }

    /**
     * Hook; does nothing by default.
     */
    public void e() {

    }
}
