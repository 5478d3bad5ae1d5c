/*
 * Holds system-wide constants: a field separator string as its comment describes, a variant of it,
 * and int codes for client operating systems and push platforms.
 */
package com.jalvofen.health.core.domain.constant;

public class SysConsts {
    /**
     * 系统字段分割符
     */
    public static final String APP_SYS_SEPARATOR = "<![RF]>";
    public static final String APP_SYS_SEPARATOR_ESCAPES = "<!//[RF//]>";

    public enum ClientOSEnum {
        IOS(1), ANDROID(2);

        private final int value;

        ClientOSEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Code 1 is IOS in both enums, but code 2 is ANDROID in ClientOSEnum and GETUI here.
     */
    public enum PushPlatformTypeEnum {
        IOS(1), GETUI(2), XIAOMI(3), HUAWEI(4);

        private final int value;

        PushPlatformTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
