package com.zalrerix.net_config.bean;

/**
 * 由 NetworkConfigManager.initToken 保存，目前没有回调方法被调用
 */
public interface InitTokenListener {
}
