/*
 * Holds the widget's server domain and request key. memberSequence names both fields in order, and
 * clone is a shallow copy sharing the two Strings.
 */
package com.galmevo.lnkg.data;

/**
 * <p> 桌面小部件信息: 查询和执行联动的服务器域名及请求密钥 </p>
 */
public class ClibWidgetInfo implements Cloneable {

    public String mDoname;
    // 服务器域名
    public String mKey;
    // 请求密钥

    public static String[] memberSequence() {
        return new String[]{
                "mDoname",
                "mKey"};
    }

    @Override
    public ClibWidgetInfo clone() throws CloneNotSupportedException {
        return (ClibWidgetInfo) super.clone();
    }
}
