/*
 * Lets ZebraPrinter obtain a fresh b_2 whenever it must replace its connection.
 */
package n25c.net.printing.domain.printer.zebra

import com.zebra.sdk.comm.b_2

interface ConnectionFactory {

    fun create(): b_2
}
