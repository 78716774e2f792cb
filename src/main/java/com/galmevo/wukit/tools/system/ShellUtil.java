package com.galmevo.wukit.tools.system;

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
            process = Runtime.getRuntime().exec(cmd);
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
