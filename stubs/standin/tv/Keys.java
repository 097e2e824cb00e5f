package standin.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Android key codes by the names the TV box stand-in records them under ("DPAD_UP", "HOME", "A",
 * "7" ...): each vendor protocol turns what it receives back into one of these codes.
 */
final class Keys {
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

    static {
        Object[] table = {3, "HOME", 4, "BACK", 19, "DPAD_UP", 20, "DPAD_DOWN", 21, "DPAD_LEFT",
                22, "DPAD_RIGHT", 23, "DPAD_CENTER", 24, "VOLUME_UP", 25, "VOLUME_DOWN", 26, "POWER",
                55, "COMMA", 56, "PERIOD", 59, "SHIFT_LEFT", 62, "SPACE", 66, "ENTER", 67, "DEL",
                82, "MENU", 96, "BUTTON_A", 97, "BUTTON_B", 99, "BUTTON_X", 100, "BUTTON_Y",
                108, "BUTTON_START", 109, "BUTTON_SELECT", 164, "VOLUME_MUTE"};
        for (int i = 0; i < table.length; i += 2) {
            put((Integer) table[i], (String) table[i + 1]);
        }
        for (int digit = 0; digit <= 9; digit++) {
            put(7 + digit, String.valueOf(digit));
        }
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            put(29 + letter - 'A', String.valueOf(letter));
        }
    }

    private Keys() {
    }

    private static void put(int code, String name) {
        NAMES.put(code, name);
        CODES.put(name, code);
    }

    /** The key's name; a code without one is named by its number. */
    static String name(int code) {
        String name = NAMES.get(code);
        return name == null ? String.valueOf(code) : name;
    }

    /** The code of a named key, or 0. */
    static int code(String name) {
        Integer code = CODES.get(name);
        return code == null ? 0 : code;
    }

    /** The code of the key a vendor's wire name stands for in a table of (wire name, key name) pairs, or 0. */
    static int code(String[] table, String wire) {
        for (int i = 0; i < table.length; i += 2) {
            if (table[i].equals(wire)) {
                return code(table[i + 1]);
            }
        }
        return 0;
    }

    /** The character a typed key stands for, or 0: letters (lower case), digits, space and the two marks. */
    static char character(int code) {
        String name = name(code);
        if (name.length() == 1) {
            return Character.toLowerCase(name.charAt(0));
        }
        return code == 62 ? ' ' : code == 55 ? ',' : code == 56 ? '.' : 0;
    }
}
