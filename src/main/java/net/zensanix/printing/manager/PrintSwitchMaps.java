/*
 * Maps enum ordinals to small case numbers for two enums: ConnectionType NETWORK to 1 and
 * BLUETOOTH to 2, and PrinterType ZEBRA to 1 and TSC to 2. Constants that are not listed stay 0.
 * The PrinterType array holds the same values as PrintTypeSwitchMap's.
 */
package net.zensanix.printing.manager;

import n25c.net.printing.domain.discovery.ConnectionType;
import n25c.net.printing.domain.factory.PrinterType;

public final class PrintSwitchMaps {
 public static final int[] $SwitchMap$n25c$net$printing$domain$connection$ConnectionType = new int[ConnectionType.values().length];
 public static final int[] $SwitchMap$n25c$net$printing$domain$printer$PrinterType;

 static {
  $SwitchMap$n25c$net$printing$domain$connection$ConnectionType[ConnectionType.NETWORK.ordinal()] = 1;
  $SwitchMap$n25c$net$printing$domain$connection$ConnectionType[ConnectionType.BLUETOOTH.ordinal()] = 2;
  $SwitchMap$n25c$net$printing$domain$printer$PrinterType = new int[PrinterType.values().length];
  $SwitchMap$n25c$net$printing$domain$printer$PrinterType[PrinterType.ZEBRA.ordinal()] = 1;
  $SwitchMap$n25c$net$printing$domain$printer$PrinterType[PrinterType.TSC.ordinal()] = 2;
 }
}
