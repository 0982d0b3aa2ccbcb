package cn.dorlebex.hyplugin_reader.bean;

/**
 * Filled by fastjson from the server's answer; RemoteRepository reads none of its fields.
 */
public class TodayGainBean {
}
