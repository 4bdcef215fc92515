/*
 * Overrides the logcat adapter's log to write to a file instead, so an instance added to Log does
 * not also write to logcat.
 */
package com.lanbero.gamesdk.common.logs;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the SDK's log to logs/sdk.log in the app's files folder.
 */
public class DiskLogAdapter extends AndroidLogAdapter {
    private final File file;

    public DiskLogAdapter(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        // The result of mkdirs is ignored; if the folder can't be made, each later write fails
        // inside log and nothing is recorded.
        dir.mkdirs();
        file = new File(dir, "sdk.log");
    }

    @Override
    public void log(int priority, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line, so it keeps growing across runs and no
        // handle stays open between lines; write errors are dropped.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + priority + " " + tag + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
