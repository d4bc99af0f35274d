package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 查看物流
 */
public class LogisticsEntity extends Bean {
}
