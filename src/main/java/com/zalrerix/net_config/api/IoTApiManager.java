package com.zalrerix.net_config.api;

/**
 * 云端接口管理，NetworkConfigManager 只创建它
 */
public class IoTApiManager {
}
