package cn.dorlebex.hyplugin_reader.local;

/**
 * 无返回值的 Single 结果
 */
public class Void {
}
