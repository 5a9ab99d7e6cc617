/*
 * Application class that hands the Firebase client the app context at start, before any activity
 * runs.
 */
package br.com.beltebex.project;

import android.app.Application;

import com.firebase.client.Firebase;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
    }
}
