package com.seldavik.adapter;

/**
 * 首页轮播的适配器字段类型，未被使用
 */
public class TestLoopAdapter {
}
