/*
 * Builds a new a_2 from the stored MAC address on every create call.
 */
package n25c.net.printing.domain.printer.zebra

import com.zebra.sdk.comm.a_2
import com.zebra.sdk.comm.b_2

class BluetoothConnectionFactory(
    private val macAddress: String,
) : ConnectionFactory {

    override fun create(): b_2 =
        a_2(macAddress)
}
