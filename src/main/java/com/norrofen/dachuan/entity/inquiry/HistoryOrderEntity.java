package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 问诊单状态(getInquiryReportStatus 的结果, 目前无页面读取其字段)
 */
public class HistoryOrderEntity extends Bean {

}
