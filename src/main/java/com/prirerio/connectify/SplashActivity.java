/*
 * Shows a splash layout, then opens LoginSignupActivity on a fresh task after a two-second wait on
 * a background thread. Each onStart creates a new thread, and back press, onStop and onDestroy
 * interrupt it, so leaving early cancels the navigation.
 */
package com.prirerio.connectify;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prirerio.connectify.Auth.LoginSignupActivity;

public class SplashActivity extends AppCompatActivity {
    Thread backgroundThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A thread runs only once, so each start makes a new one; coming back waits again.
        backgroundThread=new Thread()
        {
            @Override
            public void run() {
                try {
                    // An interrupt during this sleep skips navigation.
                    sleep(2000);
                    backgroundThread.interrupt();
                    Intent intent=new Intent(SplashActivity.this,LoginSignupActivity.class);
                    // Clearing the task removes the splash screen from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        backgroundThread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backgroundThread.interrupt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backgroundThread.interrupt();
    }

    @Override
    protected void onStop() {
        super.onStop();
        backgroundThread.interrupt();
    }
}
