package com.pelraria.app.pullrefresh;

/**
 * 下拉刷新加载布局接口
 */
public interface ILoadingLayout {
}
