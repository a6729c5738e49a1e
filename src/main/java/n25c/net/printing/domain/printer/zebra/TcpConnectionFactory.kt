/*
 * Builds a new h from the stored macAddress and port on each create call, for ZebraNetworkPrinter.
 */
package n25c.net.printing.domain.printer.zebra

import com.zebra.sdk.comm.b_2
import com.zebra.sdk.comm.h

class TcpConnectionFactory(
    private val macAddress: String,
    private val port: Int,
) : ConnectionFactory {

    override fun create(): b_2 =
        h(macAddress, port)
}
