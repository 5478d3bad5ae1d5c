/*
 * Groups the business type and status codes as nested enums. Each constant carries a fixed int
 * code that is read through getValue(), and OccupancyTypeEnum also carries a display label. None
 * of the enums can look up a constant from its code, so a caller turning an int back into a
 * constant must scan values() and compare getValue(). Codes are not ordinals and do not share one
 * numbering: most enums start at 1, some start at 0, and the same constant name can carry
 * different codes in different enums.
 */
package com.jalvofen.health.core.domain.constant;

public class BizConsts {
    public enum BookingTypeEnum {
        INTERNAL(1),//室内预约
        EXTERNAL(2);//室外预约

        /**
         * This is the stored code, read through getValue(), and it is not the ordinal. For
         * example, INTERNAL has ordinal 0 but code 1, so persisting ordinal() instead would shift
         * every value down by one.
         */
        private final int value;

        BookingTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BookingCopyTypeEnum {
        NOCONFLICT(1),//不冲突 可以继续预约
        MERGE(2);//可以合并

        private final int value;

        BookingCopyTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RiskDegreeEnum {
        GENERAL(1), HIGH(2);

        private final int value;

        RiskDegreeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * COMPLETE is 2 here, 3 in BookingStatusEnum and 2 in VisitStatusEnum. A stored status code
     * therefore means nothing without knowing which enum produced it.
     */
    public enum TaskStatusEnum {
        NOSTART(1), COMPLETE(2), CANCEL(3);

        private final int value;

        TaskStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TaskFinishFlagEnum {
        COMPLETE(1), LOST_END(2), LOST_ALL(3);

        private final int value;

        TaskFinishFlagEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BookingStatusEnum {
        NOSTART(1), STARTING(2), COMPLETE(3), FAILED(4), CANCEL(5);

        private final int value;

        BookingStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VisitTypeEnum {
        INTERNAL(1), EXTERNAL(2);

        private final int value;

        VisitTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This enum starts at 0, unlike BookingStatusEnum, so NOSTART is 0 here and 1 there. A code of
     * 0 maps to a real constant and does not mean unset; RehabPackageStatusEnum below follows the
     * same 0-based scheme.
     */
    public enum VisitStatusEnum {
        NOSTART(0), STARTING(1), COMPLETE(2), CANCEL(3);

        private final int value;

        VisitStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RehabPackageStatusEnum {
        NOSTART(0), STARTING(1), COMPLETE(2);

        private final int value;

        RehabPackageStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RehabItemParamTypeEnum {
        INT(1), DOUBLE(2), ENUM(3);

        private final int value;

        RehabItemParamTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UserWorkspaceTypeEnum {
        BOOKING(1), DIARY(2);

        private final int value;

        UserWorkspaceTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BOOKING and OCCUPY swap codes between this enum (1, 2) and SchedulePlanTypeEnum (2, 1).
     * Translating one to the other must go by constant, never by copying the int.
     */
    public enum DoctorWorkspaceTypeEnum {
        BOOKING(1), OCCUPY(2);

        private final int value;

        DoctorWorkspaceTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SchedulePlanTypeEnum {
        OCCUPY(1), BOOKING(2);

        private final int value;

        SchedulePlanTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 占用类型
    public enum OccupancyTypeEnum {
        REST(1, "调休"),
        VACATION(2, "年假"),
        OUTING(3, "外出"),
        TRAINED(4, "培训"),
        DOCUMENT(5, "文案"),
        MEETING(6, "会议"),
        OTHER(7, "其它");

        private final int value;
        /**
         * Display label returned by getName(). It is separate from the built-in name(), which
         * returns the constant identifier such as REST.
         */
        private final String name;

        OccupancyTypeEnum(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    public enum SignContractStatusEnum {
        SUCCESS(1), USERCANCEL(2), DOCTORCANCEL(3);

        private final int value;

        SignContractStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AppUserRoleEnum {
        /**
         * USER is declared first but has code 1, while FRIEND has code 0. Ordinal and code are
         * therefore reversed for both constants.
         */
        USER(1), FRIEND(0);

        private final int value;

        AppUserRoleEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AppUserTypeEnum {
        USER(1), DOCTOR(2);

        private final int value;

        AppUserTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PushMessageTypeEnum {
        BOOKING(1), DIARY(2), DAILYBILL(3);

        private final int value;

        PushMessageTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum OrderTypeEnum {
        APP(1), WECHAT(2);

        private final int value;

        OrderTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PayWayEnum {
        ALIPAY(1), WXPAY(2);

        private final int value;

        PayWayEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum OrderStatusEnum {
        /**
         * COMPLETED and CLOSED are 5 and 6 here but 3 and 5 in PayStatusEnum, so order states and
         * pay states must each be decoded with their own enum.
         */
        CONFIRMED(1), PAID(2), DELIVERED(3), RECEIVED(4), COMPLETED(5), CLOSED(6);

        private final int value;

        OrderStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PayStatusEnum {
        NOPAY(1), SUCCESS(2), COMPLETED(3), CANCEL(4), CLOSED(5);

        private final int value;

        PayStatusEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BooleanEnum {
        /**
         * Maps a flag to 0 or 1 for storage. Here the codes happen to equal the ordinals.
         */
        FALSE(0), TRUE(1);

        private final int value;

        BooleanEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PrescriptionServiceParamTypeEnum {
        SERVICE(1), DEVICE(2), SPORT(3);

        private final int value;

        PrescriptionServiceParamTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CommentTypeEnum {
        COMMENT(1), REPLY(2);

        private final int value;

        CommentTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
