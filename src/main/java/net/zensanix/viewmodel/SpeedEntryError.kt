/*
 * Sealed set of exceptions, one for each way a speed entry can fail, so a when over them can cover
 * every case without else.
 */
package net.zensanix.viewmodel

sealed class SpeedEntryError private constructor() : Exception() {
    class NoCodeEnteredError protected constructor() : SpeedEntryError()
    class CharacterNotNumeric protected constructor() : SpeedEntryError()
    class MinimumQuantityError protected constructor() : SpeedEntryError()
    class MaximumQuantityError protected constructor() : SpeedEntryError()
    class ItemNotFoundError protected constructor() : SpeedEntryError()
}
