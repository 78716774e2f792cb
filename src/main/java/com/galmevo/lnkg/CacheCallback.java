package com.galmevo.lnkg;

/**
 * 联动文件缓存回调: {@link LnkgFileManager} 下载(或解压)完一个文件后通知等待它的对象
 */
public interface CacheCallback {
    /**
     * 文件已就绪
     *
     * @param url      文件的url
     * @param fileName json文件为其内容, 图片为文件路径, 资源包为解压目录
     * @param type     文件类型
     */
    void onSucess(String url, String fileName, LnkgFileManager.FileType type);

    /**
     * 下载或解压失败(已重试完)
     */
    void onFail(String url, LnkgFileManager.FileType type);
}
