package com.pelraria.app.pullrefresh;

/**
 * 下拉刷新加载布局接口
 */
public interface ILoadingLayout {

	/**
	 * 加载布局的状态
	 */
	enum State {
		/**
		 * 初始状态
		 */
		NONE, /**
		 * 等待请求
		 */
		RESET, /**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH, /**
		 * 松开刷新
		 */
		RELEASE_TO_REFRESH, /**
		 * 正在刷新
		 */
		REFRESHING, /**
		 * 数据加载中通常使用progressBar
		 */
		@Deprecated
		LOADING, /**
		 * 数据加载完毕
		 */
		NO_MORE_DATA
	}
}
