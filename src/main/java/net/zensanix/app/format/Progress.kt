/*
 * Holds a completed/total count pair with value equality, and gives the completed share as a
 * double.
 */
package net.zensanix.app.format

class Progress(private val total: Int, private val completed: Int) {
    
    /**
     * For 1 of 4 this gives 0.25. A total of 0 gives Infinity, or NaN if completed is also 0.
     * Nothing is clamped, so completed above total exceeds 1.
     */
    fun fraction(): Double {
        return completed.toDouble() / total.toDouble()
    }
    
    override fun toString(): String {
        return "Progress(total=$total, completed=$completed)"
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Progress) return false
        return total == other.total && completed == other.completed
    }
    
    override fun hashCode(): Int {
        // Mixes both fields, so objects that are equal under equals hash alike.
        return 31 * total + completed
    }
}
