/*
 * Deep-copies an object by serializing it into memory and reading it back, so the whole object
 * graph reachable from it is copied.
 */
package com.galmevo.wukit.tools.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象克隆工具类
 */
public final class CloneUtil {
    private CloneUtil() {
    }

    static CloneUtil newInstance() {
        return new CloneUtil();
    }

    /**
     * 可深拷贝(序列化)的类共用的序列化版本号
     */
    public static long serialVersionUID() {
        return 1L;
    }

    /**
     * 通过序列化深拷贝对象
     * @return 拷贝的对象, 失败或对象为空时返回null
     */
    @SuppressWarnings("unchecked")
    public <T> T serializeDeepCopy(T obj) {
        // Null and non-Serializable objects fail this test and give null. A Serializable object
        // holding a non-serializable field throws inside the try and also gives null.
        if (!(obj instanceof Serializable)) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // The object read back has the same class as obj, so the unchecked cast holds.
            T copy = (T) ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
