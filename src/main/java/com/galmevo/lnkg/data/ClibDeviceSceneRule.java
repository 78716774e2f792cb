package com.galmevo.lnkg.data;

/**
 * <p> 联动设备场景规则结构体 </p>
 */
public class ClibDeviceSceneRule implements Cloneable {

    public byte mR;
    // r灯亮灭
    public byte mG;
    // g灯亮灭
    public byte mB;
    // b灯亮灭
    public int mTime;
    // 灯亮灭时间

    public static String[] memberSequence() {
        // These strings must match the public field names exactly and stay in this order.
        return new String[]{
                "mR",
                "mG",
                "mB",
                "mTime"};
    }

    @Override
    public ClibDeviceSceneRule clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (ClibDeviceSceneRule) super.clone();
    }

    /**
     * 获取r值
     *
     * @return 返回r值(0~255)
     */
    public int getR() {
        // Masking reads the stored byte as unsigned, so a stored -1 returns 255.
        return 0x0FF & mR;
    }

    /**
     * 设置r值
     *
     * @param r 被设置到r值(0~255)
     */
    public void setR(int r) {
        // The cast keeps only the low 8 bits, so 256 stores 0 and 300 stores 44.
        mR = (byte) r;
    }

    /**
     * 获取g值
     *
     * @return 返回g值(0~255)
     */
    public int getG() {
        return 0x0FF & mG;
    }

    /**
     * 设置g值
     *
     * @param g 被设置到g值(0~255)
     */
    public void setG(int g) {
        mG = (byte) g;
    }

    /**
     * 获取b值
     *
     * @return 返回b值(0~255)
     */
    public int getB() {
        return 0x0FF & mB;
    }

    /**
     * 设置b值
     *
     * @param b 被设置到b值(0~255)
     */
    public void setB(int b) {
        mB = (byte) b;
    }

    /**
     * 获取灯亮灭时间
     *
     * @return 返回灯亮灭时间
     */
    public int getTime() {
        return mTime;
    }

    /**
     * 设置灯亮灭时间
     *
     * @param time 被设置的灯亮灭时间
     */
    public void setTime(int time) {
        mTime = time;
    }
}
