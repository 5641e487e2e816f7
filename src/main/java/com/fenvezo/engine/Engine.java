/*
 * Loads the native "client-jni" library when the class is first used, then on creation passes the
 * APK path and the app's private files directory to native startClient and closes the activity
 * right away.
 */
package com.fenvezo.engine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

public class Engine extends Activity {
    static {
        // The static block runs before any native method can be called; without the loaded library
        // each native call would fail.
        System.loadLibrary("client-jni");
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String filesPath = getApplicationContext().getFilesDir().getAbsolutePath();
        String executablePath = getApplicationContext().getPackageCodePath();
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        String questionFile = externalPath + "/q.qna";
        String answerFile = externalPath + "/a.qna";
        String evaluationFile = externalPath + "/e.qna";

        startClient(executablePath, filesPath);
        // Once startClient returns, the activity closes without showing any screen.
        finish();
    }

    public native void startClient(String executablePath, String filesPath);
    public native String evaluateRelevance(String query);
    public native boolean evaluateFile(String queryFile, String resultFile, String filesPath, String executablePath);
}
