/*
 * Fixed menu entries built once in a static initializer; the list keeps insertion order, which is
 * not the order of the numeric action ids.
 */
package com.torvizo.wkremote.client.menu;

import java.util.ArrayList;

/**
 * 菜单项
 */
public final class MenuItems {

    public static ArrayList<MenuItem2> items = new ArrayList<>();

    static {
        // The ids are unique and run from 1 to 9, but they are added in the order 8, 1, 2, 9, 6,
        // 3, 5, 7, 4.
        items.add(new MenuItem2(8, "投屏"));
        items.add(new MenuItem2(1, "一键加速"));
        items.add(new MenuItem2(2, "一键清理"));
        items.add(new MenuItem2(9, "卸载应用"));
        items.add(new MenuItem2(6, "文件管理"));
        items.add(new MenuItem2(3, "截屏"));
        items.add(new MenuItem2(5, "手柄模式"));
        items.add(new MenuItem2(7, "关机"));
        items.add(new MenuItem2(4, "儿童锁"));
    }

    /**
     * menu item
     */
    public static final class MenuItem2 {
        /**
         * action id
         */
        public int id;
        /**
         * title
         */
        public String title;

        public MenuItem2() {
        }

        public MenuItem2(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
