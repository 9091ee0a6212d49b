package cn.valnonix.paysdk.core;

public final class R {
        public static final class layout {
                public static final int activity_main_panda=0x7f030000;
        }
        public static final class id {
                public static final int gameBtn=0x7f060000;
                public static final int loginBtn=0x7f060001;
                public static final int payBtn=0x7f060002;
                public static final int logoutBtn=0x7f060003;
                public static final int infoBtn=0x7f060004;
                public static final int exitBtn=0x7f060006;
                public static final int submitGameRoleData=0x7f060005;
        }
}
