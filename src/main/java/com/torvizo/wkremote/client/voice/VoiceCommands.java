/*
 * Maps recognized phrases to the values VoiceDialog acts on: a numeric key code sent through
 * ControllerManager, or CMD_CLEAN, which sends the clean request instead.
 */
package com.torvizo.wkremote.client.voice;

import java.util.HashMap;

public final class VoiceCommands {
    public static final String CMD_CLEAN = "WKClean";
    // 语音短语 -> 按键码, 或清理指令
    public static HashMap<String, String> commands;

    static {
        commands = new HashMap<>();
        commands.put("首页", "3");
        commands.put("主页", "3");
        commands.put("home", "3");
        commands.put("返回", "4");
        commands.put("回去", "4");
        commands.put("后退", "4");
        commands.put("退回", "4");
        commands.put("确定", "23");
        commands.put("闭嘴", "164");
        commands.put("静音", "164");
        commands.put("退下", "26");
        commands.put("退出", "4");
        commands.put("好的", "23");
        commands.put("声音大", "24");
        commands.put("大声", "24");
        commands.put("音量大", "24");
        commands.put("提高音量", "24");
        commands.put("提高声音", "24");
        commands.put("大点声", "24");
        commands.put("声音小", "25");
        commands.put("小声", "25");
        commands.put("小音量", "25");
        commands.put("音量小", "25");
        commands.put("降低音量", "25");
        commands.put("降低声音", "25");
        commands.put("小点声", "25");
        commands.put("关机", "26");
        commands.put("菜单", "82");
        commands.put("下一个频道", "19");
        commands.put("下个台", "19");
        commands.put("上一个频道", "20");
        commands.put("上个台", "20");

        // Non-numeric value, so the handler compares against CMD_CLEAN before calling
        // Integer.valueOf.
        commands.put("清理", CMD_CLEAN);
        commands.put("加速", CMD_CLEAN);
    }
}
