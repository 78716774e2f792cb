/*
 * Runs a command, discards its output and error text, waits for it to end and returns its exit
 * code. It returns -1 when starting or waiting fails.
 */
package com.galmevo.wukit.tools.system;

import java.io.IOException;
import java.io.InputStream;

/**
 * 执行命令行的工具类
 */
public final class ShellUtil {
    private ShellUtil() {
    }

    static ShellUtil newInstance() {
        return new ShellUtil();
    }

    /**
     * 执行命令并等待结束
     * @return 命令的退出码, 执行失败返回-1
     */
    public int executeCmd(String cmd) {
        Process process = null;
        try {
            // exec(String) splits the command on whitespace and starts it without a shell, so
            // pipes, redirection and quoting are not interpreted.
            process = Runtime.getRuntime().exec(cmd);
            // 读空输出与错误流, 否则输出超出管道缓冲时命令阻塞, waitFor 不再返回
            final InputStream err = process.getErrorStream();
            // Error text is read on its own thread while this thread reads standard output, so
            // both streams are emptied at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    drain(err);
                }
            }).start();
            drain(process.getInputStream());
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                // destroy runs on every path, which also ends the process if an exception left it
                // running.
                process.destroy();
            }
        }
    }

    private static void drain(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            while (in.read(buffer) != -1) {
                // 丢弃
            }
        } catch (IOException e) {
            // 进程结束时流被关闭
        }
    }
}
