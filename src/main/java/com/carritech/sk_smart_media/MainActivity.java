/*
 * Builds a DartMessenger over a new FlutterJNI and wraps it in a MessengerAdapter that the view
 * and channel handlers share. It then shows a FlutterViewHost as the content. Each object in
 * onCreate takes the one made before it, so their order there is fixed. The launching intent and
 * later intents both go to the package handler's readIntentUri, and onActivityResult completes the
 * result that handler keeps pending.
 */
package com.carritech.sk_smart_media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterJNI;
import unnamed.CallResult;
import unnamed.DartMessenger;
import unnamed.FlutterViewHost;
import unnamed.MessengerAdapter;
import unnamed.MultiRoleHandler;
import unnamed.MultiTaskHandler;
import unnamed.PlatformChannel;
import unnamed.SecureStorage;

/**
 * The app's start: builds the message plumbing over the engine and sets the channels going:
 * "sksm/clip", "sksm/package", the secure store, the accessibility channel and the Flutter view
 * with its keyboard.
 */
public class MainActivity extends Activity {
    public FlutterJNI flutterJNI;
    public DartMessenger dartMessenger;
    public MessengerAdapter messenger;
    public FlutterViewHost flutterView;
    public MultiTaskHandler packageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterJNI = new FlutterJNI();
        dartMessenger = new DartMessenger(flutterJNI);
        messenger = new MessengerAdapter(0, dartMessenger);
        flutterView = new FlutterViewHost(this, messenger);
        setContentView(flutterView);
        new MultiRoleHandler(this, messenger);
        packageHandler = new MultiTaskHandler(this, messenger);
        packageHandler.readIntentUri(getIntent());
        new PlatformChannel(messenger, "plugins.it_nomads.com/flutter_secure_storage", 1).setHandler(new SecureStorage(this));
        new MultiRoleHandler(dartMessenger, flutterJNI);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        packageHandler.readIntentUri(intent);
    }

    /** Answers the "pick" kept in the package handler: the picked URI's text, or null. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a callback with nothing pending, are ignored. Pending is cleared
        // before answering, so a repeated callback cannot answer the same result twice.
        if (requestCode == 4205 && packageHandler.pending != null) {
            CallResult result = (CallResult) packageHandler.pending;
            packageHandler.pending = null;
            // A cancelled pick, no returned intent, or an intent without a URI all answer success
            // with null, never an error.
            result.success(resultCode == RESULT_OK && data != null && data.getData() != null ? data.getData().toString() : null);
        }
    }
}
