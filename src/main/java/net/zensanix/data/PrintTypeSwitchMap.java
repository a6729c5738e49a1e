/*
 * Maps each PrinterType ordinal to a small case number, ZEBRA to 1 and TSC to 2; every other
 * constant keeps the array's default 0.
 */
package net.zensanix.data;

import n25c.net.printing.domain.factory.PrinterType;

public final class PrintTypeSwitchMap {
    public static final int[] $SwitchMap$n25c$net$printing$domain$printer$PrinterType = new int[PrinterType.values().length];

    static {
        $SwitchMap$n25c$net$printing$domain$printer$PrinterType[PrinterType.ZEBRA.ordinal()] = 1;
        $SwitchMap$n25c$net$printing$domain$printer$PrinterType[PrinterType.TSC.ordinal()] = 2;
    }
}
