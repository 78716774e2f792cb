/*
 * Row of the local user table, keyed by device sn and mapped through the xutils annotations. The
 * password is stored encrypted with the sn, so getSimplePwd needs devSn set before it can decrypt.
 * isWiFiAddDev combines the delete flag, a nonzero sn and a non-empty password to pick the devices
 * that are added again at start-up.
 */
package com.galmevo.wukit.dev;

import com.galmevo.wukit.tools.system.SysUtils;
import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * 本地保存的WiFi设备用户信息, 由DevLocalDBManager读写
 */
@Table(name = "t_dev_local_user")
public class DevLocalUser implements Serializable {
    /** 设备sn */
    @Id(column = "dev_sn")
    public long devSn;
    /** 以sn加密后的设备密码, 只有手动添加过的设备才有 */
    @Column(column = "password")
    public String password;
    /** 设备昵称 */
    @Column(column = "nick_name")
    public String nickName;
    @Column(column = "dev_type")
    public int devType;
    @Column(column = "ext_type")
    public int extType;
    @Column(column = "extra_type")
    public int extraType;
    /** 删除标志, 设备被删除后只置位, 再次添加时清除 */
    @Column(column = "is_delete")
    public boolean delete;

    /**
     * @return 解密后的设备密码, 没有或解密失败返回null
     */
    public String getSimplePwd() {
        return SysUtils.Crypt.decryptPassword(devSn, password);
    }

    /**
     * 是否是用户以sn和密码添加且未删除的WiFi设备, 启动时需要重新添加
     */
    public boolean isWiFiAddDev() {
        // For example, a device that is not deleted still gives false when its sn is 0 or its
        // stored password is empty.
        return !delete && devSn != 0 && !SysUtils.Text.isEmpty(password);
    }

    @Override
    public String toString() {
        // The password is left out of this string.
        return "DevLocalUser{devSn=" + devSn + ", nickName=" + nickName + ", devType=" + devType
                + ", extType=" + extType + ", extraType=" + extraType + ", delete=" + delete + "}";
    }
}
