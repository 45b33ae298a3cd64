/*
 * Defines a fixed set of numeric message codes, each flagged as persistent or not. PingClient uses
 * them to register handlers in configure and to pick which pending-message counts to add up.
 * Instances exist only as the static values built here, since both constructors are private.
 * values() enumerates ALL_CODES, and getName and toString both give the code as a decimal string.
 */
package ping;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import java.util.Enumeration;

public final class PingCode implements EpnsListener {

    /**
     * Declared before the constants, so its zero initializer runs first and every constructor call
     * is counted. After class initialization it is 49: the 47 named constants plus the two built
     * in the static block.
     */
    private static int instanceCount = 0;

    /**
     * True marks a code whose counts PingClient.sumCounts adds to the pending-message total.
     */
    private final boolean persistent;

    public static final PingCode CODE_100 = new PingCode(100, true);
    public static final PingCode CODE_101 = new PingCode(101, true);
    public static final PingCode CODE_102 = new PingCode(102);
    public static final PingCode CODE_103 = new PingCode(103);
    public static final PingCode CODE_104 = new PingCode(104);
    public static final PingCode CODE_105 = new PingCode(105);
    public static final PingCode CODE_106 = new PingCode(106);
    public static final PingCode CODE_107 = new PingCode(107);
    public static final PingCode CODE_108 = new PingCode(108);

    public static final PingCode CODE_200 = new PingCode(200, true);
    public static final PingCode CODE_201 = new PingCode(201);
    public static final PingCode CODE_390 = new PingCode(390);
    public static final PingCode CODE_203 = new PingCode(203);
    public static final PingCode CODE_204 = new PingCode(204);
    public static final PingCode CODE_210 = new PingCode(210, true);
    public static final PingCode CODE_211 = new PingCode(211);

    static {
        // These two instances are kept in no field and are not in ALL_CODES, so values() never
        // yields them. They only raise instanceCount.
        new PingCode(220, true);
        new PingCode(221);
    }

    public static final PingCode CODE_230 = new PingCode(230, true);
    public static final PingCode CODE_231 = new PingCode(231);
    public static final PingCode CODE_240 = new PingCode(240);
    public static final PingCode CODE_241 = new PingCode(241);

    public static final PingCode CODE_205 = new PingCode(205, true);
    public static final PingCode CODE_215 = new PingCode(215, true);
    public static final PingCode CODE_225 = new PingCode(225, true);
    public static final PingCode CODE_235 = new PingCode(235, true);

    public static final PingCode CODE_600 = new PingCode(600, true);
    public static final PingCode CODE_601 = new PingCode(601);
    public static final PingCode CODE_602 = new PingCode(602);
    public static final PingCode CODE_245 = new PingCode(245);

    public static final PingCode CODE_300 = new PingCode(300);
    public static final PingCode CODE_301 = new PingCode(301);
    public static final PingCode CODE_302 = new PingCode(302);
    public static final PingCode CODE_303 = new PingCode(303);
    public static final PingCode CODE_314 = new PingCode(314);

    public static final PingCode CODE_202 = new PingCode(202);

    public static final PingCode CODE_500 = new PingCode(500);
    public static final PingCode CODE_501 = new PingCode(501);
    public static final PingCode CODE_502 = new PingCode(502);
    public static final PingCode CODE_503 = new PingCode(503);
    public static final PingCode CODE_504 = new PingCode(504);
    public static final PingCode CODE_505 = new PingCode(505);
    public static final PingCode CODE_506 = new PingCode(506);
    public static final PingCode CODE_507 = new PingCode(507, true);
    public static final PingCode CODE_511 = new PingCode(511);
    public static final PingCode CODE_512 = new PingCode(512);
    public static final PingCode CODE_513 = new PingCode(513);
    public static final PingCode CODE_514 = new PingCode(514);
    public static final PingCode CODE_515 = new PingCode(515);

    private final int code;

    /**
     * Static fields initialize in source order, so this array must stay after every constant it
     * lists; moved above them, it would hold nulls. It holds all 47 named constants in its own
     * order, which is the order values() yields them.
     */
    private static final PingCode[] ALL_CODES = new PingCode[] {
        CODE_100, CODE_101, CODE_102, CODE_103, CODE_104, CODE_105, CODE_106, CODE_107, CODE_108,
        CODE_300, CODE_301, CODE_302, CODE_303, CODE_314, CODE_390,
        CODE_200, CODE_201, CODE_205, CODE_215,CODE_225, CODE_235, CODE_600, CODE_601, CODE_602, CODE_202, CODE_203,
        CODE_204, CODE_210, CODE_211, CODE_230, CODE_231, CODE_240, CODE_241, CODE_245,
        CODE_500, CODE_501, CODE_502, CODE_503, CODE_504, CODE_505, CODE_507, CODE_506, CODE_511, CODE_512, CODE_513, CODE_514, CODE_515
    };

    /**
     * Codes built through this constructor are not persistent.
     */
    private PingCode(final int code) {
        this(code, false);
    }

    private PingCode(final int code, final boolean persistent) {
        PingCode.instanceCount++;
        this.code = code;
        this.persistent = persistent;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isPersistent() {
        return this.persistent;
    }

    public static Enumeration values() {
        return EpnsCommunicator.enumerationOf(PingCode.ALL_CODES);
    }

    /**
     * Gives the same decimal string as toString, for example "503" for CODE_503.
     */
    public final String getName() {
        return String.valueOf(this.code);
    }

    public final String toString() {
        return String.valueOf(this.code);
    }
}
