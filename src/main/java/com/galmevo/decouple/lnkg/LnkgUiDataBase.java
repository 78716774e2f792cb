package com.galmevo.decouple.lnkg;

import java.io.Serializable;

/**
 * 联动 UI 数据的基类, 由 {@link LnkgUiDataGenerator} 生成, 具体类型见各个生成器定义
 * <p>
 * 可序列化, 以便放入 Bundle 在页面间传递
 */
public abstract class LnkgUiDataBase implements Serializable {
}
