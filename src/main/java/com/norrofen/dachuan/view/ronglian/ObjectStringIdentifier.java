package com.norrofen.dachuan.view.ronglian;

/**
 * 获取对象的唯一标识接口
 */
public interface ObjectStringIdentifier {
    /**
     * 获取对象的唯一标识
     * @return 对象的唯一标识
     */
    String getId();
}
