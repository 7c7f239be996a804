/*
 * Singleton owning one executor; addCallable discards the Future that submit returns, so a
 * callable's result or thrown exception never reaches the caller.
 */
package com.cysaro.host.utils.common.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务，按提交顺序在一个工作线程上执行
 */
public final class TaskUtil {
    private static final TaskUtil INSTANCE = new TaskUtil();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private TaskUtil() {
    }

    public static TaskUtil getInstance() {
        return INSTANCE;
    }

    public void addCallable(Callable<?> callable) {
        mExecutor.submit(callable);
    }
}
