/*
 * Source that EltaLiaScanner creates once its barcode service connects, named by a fixed string.
 */
package net.zensanix.scan.eltalia;

import net.zensanix.scan.Source;

public final class EltaLiaSource implements Source {
    @Override
    public final String getName() {
        return "Eltalia scanner";
    }
}
