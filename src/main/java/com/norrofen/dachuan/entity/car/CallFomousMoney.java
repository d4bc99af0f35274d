package com.norrofen.dachuan.entity.car;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description: 名老中医问诊费
 */
public class CallFomousMoney extends Bean {
}
