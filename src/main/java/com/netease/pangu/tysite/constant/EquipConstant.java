/*
 * Maps equipment slot names to integer slot indices inside the nested Part class, which serves
 * only as a namespace of constants.
 */
package com.netease.pangu.tysite.constant;

public class EquipConstant {
    /**
     * The indices are not contiguous. 0 to 10 cover armour, jewellery and hands, mount and wing
     * take 13 and 14, and earrings and amulet take 21 to 23. That leaves 11, 12 and 15 to 20
     * naming no slot here.
     */
    public static class Part {
        /**头*/
        public static final int HEAD = 0;
        /**身体*/
        public static final int BODY = 1;
        /**脚*/
        public static final int FOOT = 2;
        /**护手*/
        public static final int HAND_GUARD = 3;
        /**腿*/
        public static final int LEGS = 4;
        /**胸牌*/
        public static final int BADGE = 5;
        /**项链*/
        public static final int NECKLACE = 6;
        /**左边戒指*/
        public static final int RING_LEFT = 7;
        /**右边戒指*/
        public static final int RING_RIGHT = 8;
        /**主手*/
        public static final int MAIN_HAND = 9;
        /**副手*/
        public static final int OTHER_HAND = 10;
        /**左耳环*/
        public static final int EARRING_LEFT = 21;
        /**右耳环*/
        public static final int EARRING_RIGHT = 22;
        /**护身符*/
        public static final int AMULET = 23;
        /**坐骑*/
        public static final int MOUNT = 13;
        /**翅膀*/
        public static final int WING = 14;
    }
}
