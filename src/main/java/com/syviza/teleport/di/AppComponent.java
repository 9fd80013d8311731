/*
 * Declares the app-wide injector: a builder taking the Application, and injection into
 * TeleportApp.
 */
package com.syviza.teleport.di;

import android.app.Application;

import com.syviza.teleport.TeleportApp;

public interface AppComponent {

    interface Builder {
        Builder application(Application application);

        AppComponent build();
    }

    void inject(TeleportApp app);
}
