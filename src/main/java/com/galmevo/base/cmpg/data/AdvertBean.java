package com.galmevo.base.cmpg.data;

/**
 * 广告条目, 由服务器返回的广告列表解析而来
 */
public class AdvertBean {
    /** 页面序号 */
    public int mPageIndex;
    /** 是否附加信息 */
    public int mIsAddInfo;
    /** 动画类型 */
    public int mAnimation;
    /** 点击后打开的页面 */
    public String mPageUrl;
    /** 图片文件名 */
    public String mImgPath;
    /** 图片下载地址 */
    public String mAdLinkUrl;
    /** 下载后的本地路径 */
    public String mLocalPath;
}
