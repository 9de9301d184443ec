/*
 * Sets up logging when the process starts and keeps one cached thread pool for the whole app,
 * reached through the Application object.
 */
package com.dorlevo.arhudongbaike.Application;

import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：日志初始化，并提供全局共用的线程池
 */
public class App extends Application {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing first leaves exactly one Android log adapter.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
