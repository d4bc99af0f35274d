package com.norrofen.library.base.mvp.model;

/**
 * Bean 公共Bean对象基类
 *
 */
public class Bean{
}
